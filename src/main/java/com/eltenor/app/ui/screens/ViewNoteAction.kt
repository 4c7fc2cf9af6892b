/*
 * A click action that shows a note by storing it in the shared viewNote state.
 */
package com.eltenor.app.ui.screens

import androidx.compose.runtime.MutableState

import com.eltenor.app.data.local.entity.ClassNoteEntity

internal class ViewNoteAction(
    private val note: ClassNoteEntity,
    private val viewNote: MutableState<ClassNoteEntity?>
) : () -> Unit {

    override fun invoke() {
        viewNote.value = note
    }
}
