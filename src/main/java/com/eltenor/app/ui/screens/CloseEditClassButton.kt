/*
 * Renders the dismiss action of the edit-class dialog; a click only sets the shared visibility
 * flag to false, so no update reaches the view model.
 */
package com.eltenor.app.ui.screens

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

internal class CloseEditClassButton(
    private val showEditClass: androidx.compose.runtime.MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        TextButton(onClick = { showEditClass.value = false }, content = FreeTimeLabels.close)
    }
}
