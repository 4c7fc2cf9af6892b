/*
 * Renders the confirm action of a delete-student prompt: a click asks the view model to delete the
 * held student, then clears the shared confirmation state so the prompt closes.
 */
package com.eltenor.app.ui.screens

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.eltenor.app.data.local.entity.FreeStudentEntity
import com.eltenor.app.ui.viewmodel.FreeTimeViewModel

internal class DeleteStudentConfirmButton(
    private val viewModel: FreeTimeViewModel,
    private val st: FreeStudentEntity,
    private val deleteStudentConfirm: androidx.compose.runtime.MutableState<FreeStudentEntity?>
) {
    @Composable
    operator fun invoke() {
        // The student is passed as it was when this button was created, so the deletion targets
        // that exact entity.
        TextButton(onClick = { viewModel.deleteStudent(st)
                            deleteStudentConfirm.value = null }, content = FreeTimeLabels.delete)
    }
}
