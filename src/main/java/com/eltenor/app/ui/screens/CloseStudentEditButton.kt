/*
 * Closes the student edit dialog by setting the shared editStudent state to null; nothing reaches
 * the view model, so any typed changes are dropped.
 */
package com.eltenor.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.eltenor.app.data.local.entity.FreeStudentEntity

// Closes the student edit dialog without saving
internal class CloseStudentEditButton(
    private val editStudent: MutableState<FreeStudentEntity?>,
) {
    @Composable
    fun invoke() {
        TextButton(onClick = { editStudent.value = null }) {
        Text(text = "بستن")
    }
    }
}
