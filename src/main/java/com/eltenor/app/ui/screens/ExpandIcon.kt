/*
 * Shows an up arrow while the shared expanded flag is true and a down arrow otherwise; because the
 * flag is read during composition, the icon redraws whenever a toggle on the same state flips it.
 */
package com.eltenor.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ExpandIcon(
    private val expanded: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        Icon(
            imageVector = if (expanded.value) {
                Icons.Filled.ExpandLess
            } else {
                Icons.Filled.ExpandMore
            },
            contentDescription = null
        )
    }
}
