/*
 * Forwards every list from the repository's per-day class flow to the given collector, suspending
 * until that flow completes or the collecting coroutine is cancelled.
 */
package com.eltenor.app.ui.viewmodel

import com.eltenor.app.data.local.entity.FreeClassEntity
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/**
 * ارسال لیست کلاس‌های فعال یک روز خاص به FlowCollector
 */
class FreeClassesByDayEmitter(
    private val viewModel: FreeTimeViewModel
) {
    suspend operator fun invoke(collector: FlowCollector<List<FreeClassEntity>>, value: String) {
        collector.emitAll(
            viewModel.repository.getFreeClassesByDay(value)
        )
    }
}
