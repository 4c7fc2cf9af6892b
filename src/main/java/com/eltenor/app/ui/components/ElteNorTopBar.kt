/*
 * The app's top bar in the palette's primary colour: a title, a back arrow when onBack is given,
 * and the screen's actions.
 */
package com.eltenor.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import com.eltenor.app.ui.theme.LocalAppTheme

/**
 * TopAppBar is marked experimental in Material3, which is why the opt-in is needed. With the
 * default actions nothing is drawn on the trailing side.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ElteNorTopBar(title: String, onBack: (() -> Unit)? = null, actions: @Composable RowScope.() -> Unit = {}) {
    // The theme is read once and supplies the container colour and the content colours below.
    val theme = LocalAppTheme.current
    // A long title stays on one line and ends in an ellipsis.
    TopAppBar(
        title = { Text(title, maxLines = 1, overflow = TextOverflow.Ellipsis) },
        navigationIcon = {
            if (onBack != null) IconButton(onClick = onBack) {
                // The auto-mirrored arrow flips in right-to-left layouts, so it always points
                // toward the leading edge.
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "بازگشت")
            }
        },
        actions = actions,
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = theme.primary, titleContentColor = theme.onPrimary,
            navigationIconContentColor = theme.onPrimary, actionIconContentColor = theme.onPrimary
        )
    )
}
