/*
 * Renders one lazy-list row of the folder grid, giving each folder an equal-weight card that shows
 * how many notes it holds. Clicks only write into the MutableState objects passed in, so whoever
 * owns them reacts to the selection or menu request.
 */
package com.eltenor.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.eltenor.app.data.local.entity.NoteEntity
import com.eltenor.app.data.local.entity.NoteFolderEntity
import com.eltenor.app.ui.theme.LocalAppTheme

/** Grid row: folders + trailing spacers up to three columns. */
internal class FolderRowItem(
    private val row: List<NoteFolderEntity>,
    private val calendarType: String,
    private val notes: State<List<com.eltenor.app.data.local.entity.NoteEntity>>,
    private val currentFolderId: MutableState<Long?>,
    private val folderMenu: MutableState<NoteFolderEntity?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            row.forEach { folder ->
                Box(Modifier.weight(1f)) {
                    FolderCard(
                        folder = folder,
                        noteCount = notes.value.count { it.folderId == folder.id },
                        theme = LocalAppTheme.current,
                        calendarType = calendarType,
                        bg = Color(android.graphics.Color.parseColor(folder.color)),
                        onClick = { currentFolderId.value = folder.id },
                        onLongClick = { folderMenu.value = folder },
                    )
                }
            }
            // Pads short rows so cards stay one-third wide, e.g. two folders get one Spacer; a
            // size above three gives a negative count, which repeat runs zero times.
            repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
        }
    }
}
