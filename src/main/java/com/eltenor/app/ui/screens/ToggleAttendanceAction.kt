/*
 * Wraps one attendance toggle as a no-argument callback that passes the student id, week, day name
 * and isPresent to onToggle, unless isDisabled.
 */
package com.eltenor.app.ui.screens

import com.eltenor.app.data.local.entity.StudentEntity

class ToggleAttendanceAction(
    private val isDisabled: Boolean,
    private val onToggle: (Long, Int, String, Boolean) -> Unit,
    private val student: StudentEntity,
    private val selectedWeek: Int,
    private val dayName: String,
    private val isPresent: Boolean,
) : () -> Unit {
    override fun invoke() {
        if (!isDisabled) onToggle(student.id, selectedWeek, dayName, isPresent)
    }
}
