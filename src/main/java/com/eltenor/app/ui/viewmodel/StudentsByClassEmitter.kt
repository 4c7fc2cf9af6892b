/*
 * Maps a nullable class id to that class's students from the repository, and a null id sends the
 * collector one empty list.
 */
package com.eltenor.app.ui.viewmodel

import com.eltenor.app.data.local.entity.StudentEntity
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

class StudentsByClassEmitter(
    private val viewModel: MainViewModel
) {
    suspend operator fun invoke(collector: FlowCollector<List<StudentEntity>>, value: Long?) {
        collector.emitAll(if (value == null) flowOf(emptyList()) else viewModel.repository.getStudentsByClass(value))
    }
}
