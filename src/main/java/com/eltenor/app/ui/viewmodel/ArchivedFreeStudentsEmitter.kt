/*
 * Forwards the archived students of a class id to the collector, or a single empty list when the
 * id is null, suspending while the repository flow emits.
 */
package com.eltenor.app.ui.viewmodel

import com.eltenor.app.data.local.entity.FreeStudentEntity
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/**
 * ارسال لیست دانش‌آموزان بایگانی شده یک کلاس آزاد به FlowCollector
 */
class ArchivedFreeStudentsEmitter(
    private val viewModel: FreeTimeViewModel
) {
    suspend operator fun invoke(collector: FlowCollector<List<FreeStudentEntity>>, value: Long?) {
        val flow = if (value == null) {
            kotlinx.coroutines.flow.flowOf(emptyList<FreeStudentEntity>())
        } else {
            viewModel.repository.getFreeStudentsArchived(value)
        }
        collector.emitAll(flow)
    }
}
