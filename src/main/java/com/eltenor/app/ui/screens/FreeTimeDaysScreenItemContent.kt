/*
 * Builds the header item of the days list: an intro card tinted with primary at 0.12 alpha, then
 * an 8 dp gap, then a bold 15 sp prompt heading in the primary colour.
 */
package com.eltenor.app.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class FreeTimeDaysScreenItemContent(
    private val theme: com.eltenor.app.ui.theme.AppThemeColors
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = theme.primary.copy(alpha = 0.12f))
        ) {
            // Inside the Card content lambda, this is the ColumnScope that
            // FreeTimeDaysScreenCardContent expects.
            FreeTimeDaysScreenCardContent(theme)(this)
        }
        Spacer(Modifier.height(8.dp))
        Text("روز هفته را انتخاب کنید", color = theme.primary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }
}
