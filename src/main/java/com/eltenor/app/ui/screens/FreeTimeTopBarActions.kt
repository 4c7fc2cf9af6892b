/*
 * Supplies three top-bar icon buttons. Two only raise caller-owned MutableState flags, and the
 * caller must show the edit and archive views from them. The reminders button passes the class id
 * to a callback. As a RowScope extension, it can only be placed inside a Row-like scope such as an
 * app bar's actions slot.
 */
package com.eltenor.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Archive
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource

import com.eltenor.app.R

@Composable
internal fun RowScope.FreeTimeTopBarActions(
    onReminders: (Long) -> Unit,
    classId: Long,
    showEditClass: MutableState<Boolean>,
    showArchived: MutableState<Boolean>,
) {
    // Only ever sets true; closing the editor needs another writer to reset the flag.
    IconButton(onClick = { showEditClass.value = true }) {
        Icon(Icons.Default.Edit, contentDescription = stringResource(R.string.free_time_edit_class))
    }
    IconButton(onClick = { onReminders(classId) }) {
        Icon(
            Icons.Default.Notifications,
            contentDescription = stringResource(R.string.reminders),
        )
    }
    // Likewise only sets true, so hiding the archive relies on a separate reset to false.
    IconButton(onClick = { showArchived.value = true }) {
        Icon(Icons.Default.Archive, contentDescription = stringResource(R.string.free_time_archive_view))
    }
}
