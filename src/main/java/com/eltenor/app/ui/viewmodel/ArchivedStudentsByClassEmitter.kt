/*
 * Maps a nullable class id to its archived students from the repository, forwarding every update;
 * with a null id it emits a single empty list.
 */
package com.eltenor.app.ui.viewmodel

import com.eltenor.app.data.local.entity.StudentEntity
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

class ArchivedStudentsByClassEmitter(
    private val viewModel: MainViewModel
) {
    suspend operator fun invoke(collector: FlowCollector<List<StudentEntity>>, value: Long?) {
        collector.emitAll(if (value == null) flowOf(emptyList()) else viewModel.repository.getArchivedStudentsByClass(value))
    }
}
