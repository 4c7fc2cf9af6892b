/*
 * Turns each emitted student list into a map from student id to the dates marked present, then
 * publishes it in one assignment.
 */
package com.eltenor.app.ui.viewmodel

import com.eltenor.app.data.local.entity.FreeStudentEntity
import kotlinx.coroutines.flow.FlowCollector

/**
 * کلاس با ساختار FlowCollector برای جمع‌آوری اطلاعات حضور و غیاب دانش‌آموزان کلاس‌های آزاد
 */
class FreeTimeAttendanceCollector(
    private val viewModel: FreeTimeViewModel
) : FlowCollector<List<FreeStudentEntity>> {
    override suspend fun emit(value: List<FreeStudentEntity>) {
        val map = mutableMapOf<Long, Set<String>>()
        value.forEach { stu ->
            val attendances = viewModel.repository.getFreeAttendance(stu.id)
            map[stu.id] = attendances.filter { it.present }.map { it.date }.toSet()
        }
        // Assigned only after every lookup, so observers never see a partial map.
        viewModel._attendanceMap.value = map
    }
}
