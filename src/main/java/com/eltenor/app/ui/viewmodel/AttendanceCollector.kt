/*
 * Rebuilds the view model's attendance map, keyed by student id, from each student list it
 * receives.
 */
package com.eltenor.app.ui.viewmodel

import com.eltenor.app.data.local.entity.StudentEntity
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first

internal class AttendanceCollector(
    private val viewModel: MainViewModel
) : FlowCollector<List<StudentEntity>> {
    override suspend fun emit(value: List<StudentEntity>) {
        // With no class selected the list is ignored and the old map is kept.
        val targetClassId = viewModel._selectedClassId.value ?: return
        // Takes only the first attendance snapshot per student, one student after another.
        val targetRecords = value.associate { student ->
            student.id to viewModel.repository.getAttendanceByStudent(student.id).first()
        }
        // Drop the result if another class was selected while loading
        if (viewModel._selectedClassId.value == targetClassId) {
            viewModel._attendanceMap.value = targetRecords
        }
    }
}
