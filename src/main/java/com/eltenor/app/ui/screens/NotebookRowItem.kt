/*
 * Lays out one row of note cards in a lazy list, one equal-width column per note. A card action
 * only writes its note into one of the shared state holders, so the screen that owns those holders
 * decides what happens next.
 */
package com.eltenor.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.eltenor.app.data.local.entity.NoteEntity

/**
 * Each MutableState is shared with the caller, and a card action only assigns the note to it.
 * columns is read during composition, so the row follows the current column count.
 */
internal class NotebookRowItem(
    private val rows: List<NoteEntity>,
    private val calendarType: String,
    private val openNote: MutableState<NoteEntity?>,
    private val editNote: MutableState<NoteEntity?>,
    private val moveNote: MutableState<NoteEntity?>,
    private val archiveNoteConfirm: MutableState<NoteEntity?>,
    private val deleteNoteConfirm: MutableState<NoteEntity?>,
    private val columns: MutableIntState,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            for (n in rows) {
                // Each card and each padding spacer gets weight 1, so the width is split equally.
                // For example, 3 columns with 2 notes gives two cards and one spacer, each a third
                // wide. If there are more notes than columns, repeat gets a negative count and
                // adds no spacers.
                Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                    NoteCardRich(
                        note = n,
                        calendarType = calendarType,
                        onOpen = { openNote.value = n },
                        onEdit = { editNote.value = n },
                        onMove = { moveNote.value = n },
                        onArchive = { archiveNoteConfirm.value = n },
                        onDelete = { deleteNoteConfirm.value = n },
                    )
                }
            }
            // Fill the remaining columns of a short row with empty weighted space
            repeat(columns.intValue - rows.size) { Spacer(Modifier.weight(1f)) }
        }
    }
}
