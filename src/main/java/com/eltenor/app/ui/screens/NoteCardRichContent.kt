/*
 * Renders one note as a card: a pattern backdrop chosen by the note's background setting, then its
 * title, a short text preview, attachment hints, a formatted date and a row of action buttons. The
 * class holds the note, the theme colors, the calendar type and four callbacks. Its ColumnScope
 * invoke operator emits the card when called inside a Column. Each button only forwards its click
 * to the matching callback, so the caller handles all editing, moving, archiving and deleting.
 */
package com.eltenor.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Archive
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eltenor.app.data.local.entity.NoteEntity
import com.eltenor.app.ui.theme.AppColors
import com.eltenor.app.ui.theme.AppThemeColors

internal class NoteCardRichContent(
    private val note: NoteEntity,
    private val theme: AppThemeColors,
    private val calendarType: String,
    private val onEdit: () -> Unit,
    private val onMove: () -> Unit,
    private val onArchive: () -> Unit,
    private val onDelete: () -> Unit,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        Box(contentAlignment = Alignment.TopStart) {
            // A blank bgImage falls back to "solid", so the overlay is never handed a blank
            // pattern key.
            NotePatternOverlay(note.bgImage.ifBlank { "solid" })
            Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // The title is clipped to one line and the body to three, so long notes don't
                // stretch the card.
                Text(note.title, color = theme.primary, fontWeight = FontWeight.Bold, maxLines = 1)
                Text(note.text, fontSize = 13.sp, maxLines = 3)
                // Image paths are stored as a single pipe-separated string
                val images = note.image?.split("|")?.filter { it.isNotBlank() } ?: emptyList()
                // Blank segments are dropped before counting, so "a.jpg||b.jpg" counts 2. A null
                // or empty image field yields an empty list and no label.
                if (images.isNotEmpty()) Text("🖼 ${images.size} تصویر", color = theme.primary, fontSize = 11.sp)
                // This label appears only when drawPath holds a non-blank value.
                if (note.drawPath.isNotBlank()) Text("✏\uFE0F دست‌نویس", color = theme.primary, fontSize = 11.sp)
                // The date is formatted by formatNoteDateTime according to the calendarType the
                // caller supplied.
                Text(note.createdAt.formatNoteDateTime(calendarType), color = Color.Gray, fontSize = 11.sp)
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    IconButton(onClick = onEdit, modifier = Modifier.size(32.dp)) { NoteCardRichEditIcon(theme)() }
                    IconButton(onClick = onMove, modifier = Modifier.size(32.dp)) { NoteCardRichFolderIcon(theme)() }
                    IconButton(onClick = onArchive, modifier = Modifier.size(32.dp)) { Icon(Icons.Default.Archive, contentDescription = null, modifier = Modifier.size(18.dp), tint = theme.primary) }
                    // The weighted spacer takes all leftover row width, pushing the delete button
                    // to the far end, away from the other three.
                    Spacer(Modifier.weight(1f))
                    IconButton(onClick = onDelete, modifier = Modifier.size(32.dp), content = { Icon(Icons.Default.Delete, contentDescription = null, modifier = Modifier.size(18.dp), tint = AppColors.StatusRed) })
                }
            }
        }
    }
}
