/*
 * Renders the edit-class dialog's two full-width input fields, stacked with 8 dp gaps, each bound
 * both ways to a shared state holder that the save action later reads.
 */
package com.eltenor.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class EditClassFieldsColumn(
    private val name: androidx.compose.runtime.MutableState<String>,
    private val notes: androidx.compose.runtime.MutableState<String>
) {
    @Composable
    operator fun invoke() {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each keystroke writes the raw text into the state, untrimmed; trimming and the
            // blank-name fallback happen only when saving.
            OutlinedTextField(value = name.value, onValueChange = { name.value = it }, modifier = Modifier.fillMaxWidth(), label = FreeTimeLabels.className)
            OutlinedTextField(value = notes.value, onValueChange = { notes.value = it }, modifier = Modifier.fillMaxWidth(), label = FreeTimeLabels.note)
        }
    }
}
