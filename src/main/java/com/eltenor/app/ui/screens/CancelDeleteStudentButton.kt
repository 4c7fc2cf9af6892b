/*
 * Renders the cancel action of the delete-student prompt; a click only sets the shared
 * confirmation state to null, so no deletion is requested.
 */
package com.eltenor.app.ui.screens

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.eltenor.app.data.local.entity.FreeStudentEntity

internal class CancelDeleteStudentButton(
    private val deleteStudentConfirm: androidx.compose.runtime.MutableState<FreeStudentEntity?>
) {
    @Composable
    operator fun invoke() {
        TextButton(onClick = { deleteStudentConfirm.value = null }, content = FreeTimeLabels.cancel)
    }
}
