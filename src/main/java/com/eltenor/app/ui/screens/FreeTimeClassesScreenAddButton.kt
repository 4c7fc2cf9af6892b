/*
 * Renders the save button of the add-class dialog, which sends the caller's name and notes
 * text-field state to FreeTimeViewModel.addClass for the given day.
 */
package com.eltenor.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.eltenor.app.ui.viewmodel.FreeTimeViewModel

internal class FreeTimeClassesScreenAddButton(
    private val viewModel: FreeTimeViewModel,
    private val day: String,
    private val name: androidx.compose.runtime.MutableState<String>,
    private val notes: androidx.compose.runtime.MutableState<String>,
    private val showAddClass: androidx.compose.runtime.MutableState<Boolean>
) {
    // Saves the class only when a name was entered.
    @Composable
    operator fun invoke() {
        TextButton(onClick = {
                    if (name.value.isNotBlank()) {
                        // Both fields are trimmed before saving, so "  Art " is stored as "Art".
                        // The dialog closes only after addClass is called. A blank or
                        // whitespace-only name leaves the dialog open and saves nothing.
                        viewModel.addClass(day, name.value.trim(), notes.value.trim())
                        showAddClass.value = false
                    }
                }) { Text("ذخیره") }
    }
}
