/*
 * Forwards every list of a day's archived free classes from the repository to the given collector,
 * suspending for as long as that flow keeps emitting.
 */
package com.eltenor.app.ui.viewmodel

import com.eltenor.app.data.local.entity.FreeClassEntity
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/**
 * ارسال لیست کلاس‌های بایگانی شده یک روز خاص به FlowCollector
 */
class ArchivedFreeClassesByDayEmitter(
    private val viewModel: FreeTimeViewModel
) {
    suspend operator fun invoke(collector: FlowCollector<List<FreeClassEntity>>, value: String) {
        collector.emitAll(
            viewModel.repository.getFreeClassesArchivedByDay(value)
        )
    }
}
