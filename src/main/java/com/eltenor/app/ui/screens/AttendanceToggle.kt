/*
 * Wraps one attendance change as a no-argument callback. Calling it forwards the student's id, the
 * date string and the present flag to the view model's toggleAttendance.
 */
package com.eltenor.app.ui.screens

import com.eltenor.app.data.local.entity.FreeStudentEntity
import com.eltenor.app.ui.viewmodel.FreeTimeViewModel

internal class AttendanceToggle(
    private val viewModel: FreeTimeViewModel,
    private val student: FreeStudentEntity,
    private val date: String,
    private val present: Boolean,
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleAttendance(student.id, date, present)
    }
}
