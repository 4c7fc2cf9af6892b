/*
 * Draws a labelled, horizontally scrolling row of gradient swatches for choosing a gradient style.
 * The current choice is read from the shared settings map under the key "gradient_style", and a
 * tap writes the swatch's name back through the view model under that same key. The class only
 * holds what the composable needs; it keeps no state of its own.
 */
package com.eltenor.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eltenor.app.ui.theme.AppThemeColors
import com.eltenor.app.ui.viewmodel.MainViewModel
import com.eltenor.app.utils.L10n

internal class GradientStyleContent(
    private val lang: String,
    private val theme: AppThemeColors,
    private val viewModel: MainViewModel,
    private val settings: State<Map<String, String>>,
) {
    /**
     * Being an extension on ColumnScope, Content must be called inside a Column, which stacks the
     * label, spacer and row vertically.
     */
    @Composable
    fun ColumnScope.Content() {
        Text(L10n.t("gradient_style", lang), fontSize = 13.sp, fontWeight = FontWeight.Medium)
        Spacer(Modifier.height(8.dp))
        // Each name is both the stored setting value and the match key. A stored value equal to
        // none of them leaves every swatch unoutlined.
        val gradients = gradientStyles
        // Four 64dp swatches with three 10dp gaps need 286dp, so the row scrolls when the screen
        // is narrower.
        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            gradients.forEach { (name, colors) ->
                // The selected style is outlined with the theme's primary color
                val isSelected = settings.value["gradient_style"] == name
                // Clipping before the background keeps the gradient inside the rounded corners.
                // The border is drawn after it, so it sits on top, and it uses the same 8dp radius
                // to match the clip.
                Box(Modifier.size(64.dp, 40.dp).clip(RoundedCornerShape(8.dp)).background(Brush.horizontalGradient(colors))
                    .then(if (isSelected) Modifier.border(3.dp, theme.primary, RoundedCornerShape(8.dp)) else Modifier)
                    .clickable { viewModel.setSetting("gradient_style", name) })
            }
        }
    }
}
