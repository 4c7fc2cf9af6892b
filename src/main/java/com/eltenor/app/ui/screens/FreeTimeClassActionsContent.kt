/*
 * Shows the action menu for one free-class entry as a column of text buttons. It works only
 * through four nullable MutableState slots that the caller owns: setting a slot to the entity
 * marks which dialog should open, and setting menuClass to null dismisses the menu.
 */
package com.eltenor.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.eltenor.app.data.local.entity.FreeClassEntity
import com.eltenor.app.ui.theme.AppColors

@Composable
fun FreeTimeClassActionsContent(entity: FreeClassEntity, editClass: androidx.compose.runtime.MutableState<FreeClassEntity?>, menuClass: androidx.compose.runtime.MutableState<FreeClassEntity?>, archiveConfirm: androidx.compose.runtime.MutableState<FreeClassEntity?>, deleteConfirm: androidx.compose.runtime.MutableState<FreeClassEntity?>) {
    Column {
        // Each action hands the class to its dialog state and closes the menu.
        TextButton(onClick = { editClass.value = entity; menuClass.value = null }) { Text("ویرایش") }
        TextButton(onClick = { archiveConfirm.value = entity; menuClass.value = null }) { Text("بایگانی") }
        // The permanent-delete button only sets deleteConfirm, so nothing is removed inside this
        // composable.
        TextButton(onClick = { deleteConfirm.value = entity; menuClass.value = null }) { Text("حذف همیشه", color = AppColors.StatusRed) }
        // Close clears only menuClass and leaves the other three slots as they were.
        TextButton(onClick = { menuClass.value = null }) { Text("بستن") }
    }
}
