/*
 * Turns a nullable id into a flow of free-class notes from the view model's repository, emitting
 * one empty list when the id is null.
 */
package com.eltenor.app.ui.viewmodel

import com.eltenor.app.data.local.entity.FreeClassNoteEntity
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

class FreeClassNotesEmitter(
    private val viewModel: FreeTimeViewModel
) {
    suspend operator fun invoke(collector: FlowCollector<List<FreeClassNoteEntity>>, value: Long?) {
        collector.emitAll(if (value == null) flowOf(emptyList()) else viewModel.repository.getFreeClassNotes(value))
    }
}
