/*
 * Draws one note from the list as a full-width card in a lazy grid, coloured with the theme's
 * cardBg and filled by NoteCardContent. Clicking the card writes that note into the viewNote state
 * held by the caller, which is how the note gets opened.
 */
package com.eltenor.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import com.eltenor.app.data.local.entity.FreeClassNoteEntity
import com.eltenor.app.ui.theme.AppThemeColors

// Grid item for one free-class note; clicking it opens the note
class FreeNoteCardItem(
    private val items: List<FreeClassNoteEntity>,
    private val themeColors: AppThemeColors,
    private val viewNote: MutableState<FreeClassNoteEntity?>,
) {
    @Composable
    fun invoke(scope: LazyGridItemScope, index: Int) {
            // index must be within items or the lookup throws; the note read here is the one the
            // click handler below captures and publishes.
            val noteItem = items[index]
        val colors = CardDefaults.cardColors(containerColor = themeColors.cardBg)

        Card(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { viewNote.value = noteItem },
            colors = colors,
        ) {
            NoteCardContent(item = noteItem, themeColors = themeColors)
        }
    }
}
