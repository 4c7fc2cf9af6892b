/*
 * Renders the save action of the edit-class dialog: a click copies the current class with the
 * edited name and notes, sends the copy to the view model for update, then hides the dialog.
 */
package com.eltenor.app.ui.screens

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.eltenor.app.data.local.entity.FreeClassEntity
import com.eltenor.app.ui.viewmodel.FreeTimeViewModel

internal class SaveEditClassButton(
    private val viewModel: FreeTimeViewModel,
    private val current: FreeClassEntity,
    private val name: androidx.compose.runtime.MutableState<String>,
    private val notes: androidx.compose.runtime.MutableState<String>,
    private val showEditClass: androidx.compose.runtime.MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // A blank edited name keeps the class's current name
        TextButton(onClick = { val trimmed = name.value.trim()
                            viewModel.updateClass(current.copy(
                                name = if (trimmed.isBlank()) current.name else trimmed,
                                notes = notes.value
                            ))
                            showEditClass.value = false }, content = FreeTimeLabels.save)
    }
}
