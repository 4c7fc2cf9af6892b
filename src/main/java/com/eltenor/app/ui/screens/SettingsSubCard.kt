/*
 * Builds the backup and restore controls inside a settings column. The backup buttons call
 * BackupHelper.backupDetailed directly in the click handler and report the outcome with toasts.
 * Restore and custom-location saving only launch the caller's document pickers, so the caller's
 * launcher callbacks handle the picked Uri. The list button writes the caller-owned backupItems
 * and showBackupList states, which SettingsScreen's list dialog reads and BackupListDismissButton
 * later resets.
 */
package com.eltenor.app.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eltenor.app.ui.theme.AppThemeColors
import com.eltenor.app.utils.BackupHelper
import com.eltenor.app.utils.L10n
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun ColumnScope.SettingsSubCard(
    lang: String,
    theme: AppThemeColors,
    context: Context,
    openDocumentLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    createDocumentLauncher: ManagedActivityResultLauncher<String, Uri?>,
    backupItems: MutableState<List<BackupHelper.BackupItem>>,
    showBackupList: MutableState<Boolean>
) {
    Text(
        L10n.t("backup_hint", lang),
        color = Color.Gray,
        fontSize = 12.sp
    )
    Spacer(modifier = Modifier.height(10.dp))

    // The primary backup both saves the archive and offers to share it; a null result counts as
    // failure, so nothing is shared.
    Button(
        onClick = {
            val result = BackupHelper.backupDetailed(context)
            if (result != null) {
                Toast.makeText(
                    context,
                    "${L10n.t("backup_ok", lang)}\n${result.pathHint}",
                    Toast.LENGTH_LONG
                ).show()
                // The file is passed as a content Uri from BackupHelper.getUriForFile, and the
                // read-grant flag lets the chosen app open it without storage permission.
                val share = Intent(Intent.ACTION_SEND).apply {
                    type = "application/zip"
                    putExtra(Intent.EXTRA_STREAM, BackupHelper.getUriForFile(context, result.file))
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                context.startActivity(Intent.createChooser(share, L10n.t("share_backup", lang)))
            } else {
                Toast.makeText(context, L10n.t("backup_fail", lang), Toast.LENGTH_SHORT).show()
            }
        },
        modifier = Modifier.fillMaxWidth(),
        colors = ButtonDefaults.buttonColors(containerColor = theme.primary)
    ) {
        BackupButtonLabel(lang)
    }
    Spacer(modifier = Modifier.height(8.dp))
    Button(
        onClick = {
            openDocumentLauncher.launch(arrayOf("application/zip", "*/*"))
        },
        modifier = Modifier.fillMaxWidth(),
        colors = ButtonDefaults.buttonColors(containerColor = theme.primary.copy(alpha = 0.85f))
    ) {
        Text(L10n.t("restore", lang), fontSize = 14.sp)
    }
    Spacer(modifier = Modifier.height(10.dp))
    Text("گزینه‌های بیشتر", color = Color.Gray, fontSize = 12.sp)
    Spacer(modifier = Modifier.height(4.dp))
    // Runs the same backup as the first button but stops after the toast, without a share sheet.
    OutlinedButton(
        onClick = {
            val result = BackupHelper.backupDetailed(context)
            if (result != null) {
                Toast.makeText(
                    context,
                    "${L10n.t("backup_ok", lang)}\n${result.pathHint}",
                    Toast.LENGTH_LONG
                ).show()
            } else {
                Toast.makeText(context, L10n.t("backup_fail", lang), Toast.LENGTH_SHORT).show()
            }
        },
        modifier = Modifier.fillMaxWidth()
    ) {
        Text(L10n.t("save_to_downloads", lang), fontSize = 13.sp)
    }
    // Locale.US keeps the timestamp digits ASCII whatever the device locale, giving a name of the
    // form eltenor_backup_yyyyMMdd_HHmmss.zip that the user can still edit in the picker.
    OutlinedButton(
        onClick = {
            val stamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
            createDocumentLauncher.launch("eltenor_backup_$stamp.zip")
        },
        modifier = Modifier.fillMaxWidth()
    ) {
        Text(L10n.t("save_custom", lang), fontSize = 13.sp)
    }
    // The list is stored before the emptiness check, so the dialog shows exactly what was found;
    // an empty result shows a toast and leaves the dialog closed.
    OutlinedButton(
        onClick = {
            backupItems.value = BackupHelper.listAllBackups(context)
            if (backupItems.value.isEmpty()) {
                Toast.makeText(
                    context,
                    "بک‌آپی در دانلودها پیدا نشد. از «بازیابی از فایل» استفاده کنید.",
                    Toast.LENGTH_LONG
                ).show()
            } else {
                showBackupList.value = true
            }
        },
        modifier = Modifier.fillMaxWidth()
    ) {
        Text("لیست بک‌آپ‌های موجود در دانلودها", fontSize = 13.sp)
    }
}
