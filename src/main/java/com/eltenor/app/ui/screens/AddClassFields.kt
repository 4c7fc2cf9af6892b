/*
 * Renders two full-width outlined text fields for a name and notes, stacked with 8 dp gaps. Their
 * text lives in caller-supplied MutableState objects, so the owner of those states always sees the
 * current input.
 */
package com.eltenor.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Holds no text of its own. Each keystroke is written straight into the passed-in state, and the
 * change triggers a recomposition that redraws the field.
 */
internal class AddClassFields(
    private val nameState: MutableState<String>,
    private val notesState: MutableState<String>
) {
    @Composable
    operator fun invoke() {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The name is stored exactly as typed, with surrounding spaces and blank
                        // input kept.
                        OutlinedTextField(
                            value = nameState.value,
                            onValueChange = { nameState.value = it },
                            label = { Text("Name") },
                            modifier = Modifier.fillMaxWidth()
                        )
                        OutlinedTextField(
                            value = notesState.value,
                            onValueChange = { notesState.value = it },
                            label = { Text("Notes") },
                            modifier = Modifier.fillMaxWidth()
                        )
                    }
    }
}
