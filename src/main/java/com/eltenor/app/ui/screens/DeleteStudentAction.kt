/*
 * A no-argument callback bound to one student, which hands that student to the delete handler when
 * run.
 */
package com.eltenor.app.ui.screens

import com.eltenor.app.data.local.entity.FlexibleStudentEntity

internal class DeleteStudentAction(
    private val onDelete: (FlexibleStudentEntity) -> Unit,
    private val student: FlexibleStudentEntity
) : () -> Unit {
    override fun invoke() {
        onDelete(student)
    }
}
