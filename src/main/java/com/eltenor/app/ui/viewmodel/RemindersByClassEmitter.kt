/*
 * Forwards every update of the repository's reminders for the given class id, or emits one empty
 * list when the id is null.
 */
package com.eltenor.app.ui.viewmodel

import com.eltenor.app.data.local.entity.ReminderEntity
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

class RemindersByClassEmitter(
    private val viewModel: MainViewModel
) {
    suspend operator fun invoke(collector: FlowCollector<List<ReminderEntity>>, value: Long?) {
        collector.emitAll(if (value == null) flowOf(emptyList()) else viewModel.repository.getRemindersByClass(value))
    }
}
