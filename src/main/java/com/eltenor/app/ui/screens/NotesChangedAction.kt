/*
 * A text-change callback that writes each new notes string into shared state.
 */
package com.eltenor.app.ui.screens

import androidx.compose.runtime.MutableState

internal class NotesChangedAction(
    private val notes: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        notes.value = it
    }
}
