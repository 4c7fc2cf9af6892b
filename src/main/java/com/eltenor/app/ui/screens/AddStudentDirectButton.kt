/*
 * Renders an "Add" button that submits a student to the open class for the given day, using the
 * name, fee, notes and phone states. It then hides the direct-add entry by setting its flag to
 * false. A blank name makes the click do nothing.
 */
package com.eltenor.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.eltenor.app.ui.viewmodel.FreeTimeViewModel

internal class AddStudentDirectButton(
    private val viewModel: FreeTimeViewModel,
    private val day: String,
    private val nameState: MutableState<String>,
    private val feeState: MutableState<String>,
    private val notesState: MutableState<String>,
    private val phoneState: MutableState<String>,
    private val showAddStudentDirectState: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        TextButton(
                    onClick = {
                        if (nameState.value.isNotBlank()) {
                            // Every value is trimmed first, so "  a b  " is sent as "a b". Fee,
                            // notes and phone may still be empty strings.
                            viewModel.addStudentToOpenClass(
                                day,
                                nameState.value.trim(),
                                feeState.value.trim(),
                                notesState.value.trim(),
                                phoneState.value.trim()
                            )
                            // The entry closes only after a non-blank submit. A blank name leaves
                            // it open with the typed text kept.
                            showAddStudentDirectState.value = false
                        }
                    }
                ) {
                    Text("Add")
                }
    }
}
