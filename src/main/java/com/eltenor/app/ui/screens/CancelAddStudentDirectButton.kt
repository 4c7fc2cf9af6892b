/*
 * Renders a "Cancel" button that hides the direct-add entry by setting the flag to false, without
 * submitting or clearing any typed text.
 */
package com.eltenor.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class CancelAddStudentDirectButton(
    private val showAddStudentDirectState: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        TextButton(onClick = { showAddStudentDirectState.value = false }) {
                    Text("Cancel")
                }
    }
}
