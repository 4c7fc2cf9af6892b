/*
 * Streams the class notes for a class id from the repository into the collector; a null id
 * produces just one empty list.
 */
package com.eltenor.app.ui.viewmodel

import com.eltenor.app.data.local.entity.ClassNoteEntity
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

class ClassNotesEmitter(
    private val viewModel: MainViewModel
) {
    suspend operator fun invoke(collector: FlowCollector<List<ClassNoteEntity>>, value: Long?) {
        collector.emitAll(if (value == null) flowOf(emptyList()) else viewModel.repository.getClassNotes(value))
    }
}
