/*
 * Shows a floating add-student button that sets a shared flag to true so another part of the
 * screen can open its dialog. It only ever sets the flag to true, so resetting it is left to the
 * flag's owner.
 */
package com.eltenor.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.eltenor.app.ui.theme.AppThemeColors

internal class FreeTimeClassDetailFab(
    private val theme: AppThemeColors,
    private val tab: MutableIntState,
    private val showAddStudent: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // Only tab indexes 0 and 1 get the button, so index 2 or any other value renders nothing.
        if (tab.intValue == 0 || tab.intValue == 1) {
            FloatingActionButton(
                onClick = { showAddStudent.value = true },
                containerColor = theme.primary,
            ) {
                Icon(Icons.Default.PersonAdd, contentDescription = "افزودن شاگرد")
            }
        }
    }
}
