/*
 * Draws one free-class card as a row, with a wide column of text about the entity beside a narrow
 * column of three icon buttons. The buttons change nothing directly. Each one stores the shown
 * entity into one of three shared MutableState holders, so whoever owns those holders reacts to
 * the edit, archive or delete request. A non-null value in a holder names the class the request is
 * for.
 */
package com.eltenor.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Archive
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eltenor.app.data.local.entity.FreeClassEntity
import com.eltenor.app.ui.theme.AppThemeColors
import com.eltenor.app.utils.PersianUtils

/**
 * Holds the entity to show, the theme colors and the three request slots, which are shared with
 * the caller and only written here.
 */
internal class FreeClassCardContent(
    private val entity: FreeClassEntity,
    private val colors: AppThemeColors,
    private val editClass: MutableState<FreeClassEntity?>,
    private val archiveConfirm: MutableState<FreeClassEntity?>,
    private val deleteConfirm: MutableState<FreeClassEntity?>,
) {
    /**
     * Called like a composable function. The weights 2f and 1f split the row width two to one
     * between the text and the buttons.
     */
    @Composable operator fun invoke(card: ColumnScope) {
                Row(modifier = Modifier.fillMaxWidth().padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(modifier = Modifier.weight(2f)) {
                        Text(entity.name, fontWeight = FontWeight.Bold, fontSize = 14.sp, maxLines = 2)
                        Text(entity.dayOfWeek, color = Color.Gray, fontSize = 11.sp)
                        // take(10) keeps at most the first ten characters of creationDate before
                        // they are formatted as a shamsi label, and a shorter string passes whole.
                        Text(PersianUtils.formatDateLabel(entity.creationDate.take(10), "shamsi"), color = colors.primary.copy(alpha = 0.8f), fontSize = 10.sp)
                        // Blank or whitespace-only notes add no line, so the card stays shorter.
                        if (entity.notes.isNotBlank()) Text(entity.notes, color = Color.Gray, fontSize = 11.sp, maxLines = 1)
                    }
                    Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                        IconButton(onClick = { editClass.value = entity }, modifier = Modifier.size(32.dp)) { Icon(Icons.Default.Edit, null, Modifier.size(16.dp), tint = colors.primary) }
                        IconButton(onClick = { archiveConfirm.value = entity }, modifier = Modifier.size(32.dp)) { Icon(Icons.Default.Archive, null, Modifier.size(16.dp), tint = colors.primary) }
                        IconButton(onClick = { deleteConfirm.value = entity }, modifier = Modifier.size(32.dp)) { Icon(Icons.Default.Delete, null, Modifier.size(16.dp), tint = Color.Red) }
                    }
                }
    }
}
