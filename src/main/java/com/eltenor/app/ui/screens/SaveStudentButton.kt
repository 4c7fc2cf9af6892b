/*
 * Commits the edits from a student edit dialog. On click it builds a copy of the original student
 * with the dialog's field values, hands it to the view model's updateStudent, then sets
 * editStudent to null to close the dialog. The field states are owned by the caller and are only
 * read here.
 */
package com.eltenor.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.eltenor.app.data.local.entity.FreeStudentEntity
import com.eltenor.app.ui.viewmodel.FreeTimeViewModel

// Saves the edited student and closes the edit dialog
internal class SaveStudentButton(
    private val viewModel: FreeTimeViewModel,
    private val student: FreeStudentEntity,
    private val name: MutableState<String>,
    private val fee: MutableState<String>,
    private val notes: MutableState<String>,
    private val paid: MutableState<Boolean>,
    private val phone: MutableState<String>,
    private val editStudent: MutableState<FreeStudentEntity?>,
) {
    @Composable
    fun invoke() {
        // Name and phone are trimmed, but fee and notes are saved as typed. A name of only spaces
        // trims to empty and keeps the stored name, and " 0912 " is saved as "0912". Fields not
        // set in copy keep the original student's values.
        TextButton(
            onClick = {
                val nameText = name.value.trim()
                viewModel.updateStudent(
                    student.copy(
                        // a blank name keeps the previous one
                        name = nameText.ifBlank { student.name },
                        fee = fee.value,
                        notes = notes.value,
                        feePaid = paid.value,
                        phone = phone.value.trim()
                    )
                )
                editStudent.value = null
            }
        ) {
            Text(text = "ذخیره")
        }
    }
}
