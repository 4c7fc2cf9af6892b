/*
 * Forwards the active students of a class id to the collector, emitting one empty list when no id
 * is given.
 */
package com.eltenor.app.ui.viewmodel

import com.eltenor.app.data.local.entity.FreeStudentEntity
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/**
 * ارسال لیست دانش‌آموزان فعال یک کلاس آزاد به FlowCollector
 */
class ActiveFreeStudentsEmitter(
    private val viewModel: FreeTimeViewModel
) {
    suspend operator fun invoke(collector: FlowCollector<List<FreeStudentEntity>>, value: Long?) {
        // A null id yields a one-shot flow, so emitAll returns right after that single empty list.
        val flow = if (value == null) {
            kotlinx.coroutines.flow.flowOf(emptyList<FreeStudentEntity>())
        } else {
            viewModel.repository.getFreeStudentsActive(value)
        }
        collector.emitAll(flow)
    }
}
