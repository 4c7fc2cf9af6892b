/*
 * Shows a vertical menu of edit, archive, delete and cancel actions for one class entry and
 * reports choices only through the caller's state holders. Each action stores cls in its own
 * holder, then sets menuClass to null.
 */
package com.eltenor.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource

import com.eltenor.app.R
import com.eltenor.app.data.local.entity.ClassEntity

@Composable
internal fun ClassActionButtons(
    cls: ClassEntity,
    editClass: MutableState<ClassEntity?>,
    menuClass: MutableState<ClassEntity?>,
    archiveConfirm: MutableState<ClassEntity?>,
    deleteConfirm: MutableState<ClassEntity?>
) {

    Column {
        // Clearing menuClass in the same click makes any choice also end the menu's current
        // target.
        TextButton(
            onClick = { editClass.value = cls; menuClass.value = null }
        ) {
            Text(stringResource(R.string.action_edit))
        }

        TextButton(
            onClick = { archiveConfirm.value = cls; menuClass.value = null }
        ) {
            Text(stringResource(R.string.action_archive))
        }

        TextButton(
            onClick = { deleteConfirm.value = cls; menuClass.value = null }
        ) {
            Text(stringResource(R.string.action_delete))
        }

        // Cancel resets only menuClass and leaves the edit, archive and delete holders as they
        // were.
        TextButton(onClick = { menuClass.value = null }) {
            Text(stringResource(R.string.action_cancel))
        }
    }

}
