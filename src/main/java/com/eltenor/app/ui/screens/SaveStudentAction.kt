/*
 * A save callback bound to one student, sharing the notes and expanded state that the other editor
 * actions also update.
 */
package com.eltenor.app.ui.screens

import androidx.compose.runtime.MutableState
import com.eltenor.app.data.local.entity.FlexibleStudentEntity

internal class SaveStudentAction(
    private val onUpdate: (FlexibleStudentEntity) -> Unit,
    private val student: FlexibleStudentEntity,
    private val notes: MutableState<String>,
    private val expanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Save the edited notes, then collapse the editor
        onUpdate(student.copy(notes = notes.value))
        // Runs after onUpdate, so a throwing update leaves the editor open.
        expanded.value = false
    }
}
