/*
 * A click action that opens a note for editing by storing it in the shared editNote state.
 */
package com.eltenor.app.ui.screens

import androidx.compose.runtime.MutableState

import com.eltenor.app.data.local.entity.ClassNoteEntity

internal class EditNoteAction(
    private val note: ClassNoteEntity,
    private val editNote: MutableState<ClassNoteEntity?>
) : () -> Unit {

    override fun invoke() {
        editNote.value = note
    }
}
