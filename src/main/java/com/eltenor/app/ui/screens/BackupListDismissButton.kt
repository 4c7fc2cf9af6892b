/*
 * Closes the backup list by clearing the shared showBackupList flag that SettingsSubCard's list
 * button sets.
 */
package com.eltenor.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun BackupListDismissButton(showBackupList: MutableState<Boolean>) {
    TextButton(onClick = { showBackupList.value = false }) {
        Text("بستن")
    }
}
