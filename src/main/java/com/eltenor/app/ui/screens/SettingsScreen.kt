/*
 * The settings screen: appearance (theme, language, calendar, the attendance cell's shape, size and
 * mark), app lock, backup and cloud backup, each a card of the parts beside this file. Every
 * choice is written through MainViewModel.setSetting. The document pickers' results restore from or
 * save to the picked file, the backup list restores the tapped backup, and the cloud work runs in
 * uploadBackup / downloadBackup. After a restore the database file is new, so the app closes, as
 * restore_ok says.
 */
package com.eltenor.app.ui.screens

import android.app.Activity
import android.content.Context
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eltenor.app.ui.components.AttendanceAnims
import com.eltenor.app.ui.components.ElteNorTopBar
import com.eltenor.app.ui.theme.AppThemeColors
import com.eltenor.app.ui.theme.LocalAppTheme
import com.eltenor.app.ui.theme.ThemeOrder
import com.eltenor.app.ui.theme.Themes
import com.eltenor.app.ui.viewmodel.MainViewModel
import com.eltenor.app.utils.BackupHelper
import com.eltenor.app.utils.GoogleDriveHelper
import com.eltenor.app.utils.L10n
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * The settings flow is kept as a State object rather than a delegated value. SettingChips and the
 * section contents read settings.value themselves and so always see the current map. The
 * backup-list and cloud states are owned here and passed down to the cards.
 */
@Composable
fun SettingsScreen(viewModel: MainViewModel, onNavigate: (String) -> Unit) {
    val context = LocalContext.current
    val theme = LocalAppTheme.current
    val scope = rememberCoroutineScope()
    val settings = viewModel.settings.collectAsState()
    // The language falls back to "fa" when unset. Every L10n.t call on this screen, the toasts
    // included, uses this value.
    val lang = settings.value["language"] ?: "fa"
    // SettingsSubCard is handed these two states. The dialog at the end of this function lists
    // whatever backupItems holds while showBackupList is true.
    val backupItems = remember { mutableStateOf(emptyList<BackupHelper.BackupItem>()) }
    val showBackupList = remember { mutableStateOf(false) }
    // This is read once when the screen is first composed. Afterwards only a sign-in result that
    // yields an email replaces it.
    val cloudEmail = remember { mutableStateOf(GoogleDriveHelper.lastAccountEmail(context)) }
    // uploadBackup and downloadBackup both write a message to cloudMsg and then set cloudBusy to
    // false.
    val cloudBusy = remember { mutableStateOf(false) }
    val cloudMsg = remember { mutableStateOf<String?>(null) }
    fun toast(key: String) = Toast.makeText(context, L10n.t(key, lang), Toast.LENGTH_LONG).show()
    // On success, finishAffinity closes every activity of the task, because the restored database
    // is only picked up on a fresh start. If the context is not an Activity, nothing closes. A
    // failed restore leaves the app running.
    fun restored(ok: Boolean) {
        toast(if (ok) "restore_ok" else "restore_fail")
        if (ok) (context as? Activity)?.finishAffinity()
    }
    // A null uri means the picker was cancelled, and nothing happens.
    val openDocumentLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) restored(BackupHelper.restoreFromUri(context, uri))
    }
    // The user picks the name and place of the zip file. Whether backupToUri succeeded picks which
    // toast is shown.
    val createDocumentLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/zip")) { uri ->
        if (uri != null) toast(if (BackupHelper.backupToUri(context, uri)) "backup_ok" else "backup_fail")
    }
    // If accountEmail returns null, the previous email is kept.
    val googleSignInLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        GoogleDriveHelper.accountEmail(result)?.let { cloudEmail.value = it }
    }

    Scaffold(
        topBar = {
            ElteNorTopBar(L10n.t("settings", lang), actions = {
                IconButton(onClick = { onNavigate("home") }) { Icon(Icons.Default.Home, contentDescription = null) }
            })
        },
        containerColor = theme.background
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Every key in ThemeOrder needs an entry in Themes, because getValue throws on a
            // missing key.
            SettingsCard(L10n.t("themes", lang), theme) {
                SettingChips(viewModel, settings, "theme", ThemeOrder.map { it to Themes.getValue(it).name })
            }
            SettingsCard(L10n.t("language", lang), theme) {
                // These two labels are fixed and do not follow lang.
                SettingChips(viewModel, settings, "language", listOf("fa" to "فارسی", "en" to "English"))
            }
            SettingsCard(L10n.t("calendar_type", lang), theme) {
                // The stored values are "shamsi" and "miladi". Only the chip labels are localised.
                SettingChips(viewModel, settings, "calendar_type", listOf("shamsi", "miladi").map { it to L10n.t(it, lang) })
            }
            SettingsCard(L10n.t("shape", lang), theme) {
                SettingChips(viewModel, settings, "calendar_shape", listOf("circle", "rounded", "square", "heart").map { it to L10n.t(it, lang) })
                Text(L10n.t("cell_size", lang), fontSize = 13.sp, fontWeight = FontWeight.Medium)
                SettingChips(viewModel, settings, "cell_size", listOf("small", "medium", "large").map { it to L10n.t(it, lang) })
            }
            SettingsCard(L10n.t("mark_style", lang), theme) {
                // The stored values differ from the label keys: "color" is labelled solid_color
                // and "fantasy" is labelled image.
                SettingChips(viewModel, settings, "mark_style", listOf(
                    "check" to L10n.t("check", lang), "color" to L10n.t("solid_color", lang),
                    "gradient" to L10n.t("gradient", lang), "fantasy" to L10n.t("image", lang)
                ))
                // If mark_style is unset or unknown, no branch matches and none of the extra
                // controls appear.
                when (settings.value["mark_style"]) {
                    "check", "color" -> {
                        Text(L10n.t("check_color", lang), fontSize = 13.sp, fontWeight = FontWeight.Medium)
                        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                            // The hex string is stored exactly as written. A swatch gets the
                            // border only when selected_color equals it character for character.
                            listOf("#4CAF50", "#2196F3", "#F44336", "#FF9800", "#9C27B0", "#795548", "#000000").forEach { hex ->
                                Box(Modifier.size(36.dp).background(settingColor(hex), CircleShape)
                                    .then(if (settings.value["selected_color"] == hex) Modifier.border(3.dp, theme.primary, CircleShape) else Modifier)
                                    .clickable { viewModel.setSetting("selected_color", hex) })
                            }
                        }
                    }
                    "gradient" -> with(GradientStyleContent(lang, theme, viewModel, settings)) { Content() }
                    "fantasy" -> {
                        // fantasy_mode chooses between random images and one fixed image. The
                        // image row below is shown only for "fixed".
                        SettingChips(viewModel, settings, "fantasy_mode", listOf("random" to L10n.t("random_images", lang), "fixed" to L10n.t("fixed_image", lang)))
                        if (settings.value["fantasy_mode"] == "fixed") Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // fantasy_image is stored as the image's index in AttendanceAnims.all,
                            // written as a string. Reordering that list changes which image a
                            // saved index points to.
                            AttendanceAnims.all.forEachIndexed { i, anim ->
                                Image(painterResource(anim.preview), contentDescription = anim.id, modifier = Modifier.size(44.dp)
                                    .then(if (settings.value["fantasy_image"] == "$i") Modifier.border(3.dp, theme.primary, RoundedCornerShape(8.dp)) else Modifier)
                                    .clickable { viewModel.setSetting("fantasy_image", "$i") })
                            }
                        }
                    }
                }
            }
            SettingsCard(L10n.t("app_lock", lang), theme) {
                with(SettingsSecurityContent(lang, viewModel, context, settings)) { invoke() }
            }
            SettingsCard(L10n.t("backup", lang), theme) {
                SettingsSubCard(lang, theme, context, openDocumentLauncher, createDocumentLauncher, backupItems, showBackupList)
            }
            // This title is a fixed string rather than an L10n lookup, so it does not follow lang.
            SettingsCard("پشتیبان ابری (گوگل درایو)", theme) {
                // The scope comes from rememberCoroutineScope. Any coroutine launched in it is
                // cancelled when this screen leaves the composition.
                CloudSettingsContent(context, theme, googleSignInLauncher, cloudEmail, scope, cloudBusy, cloudMsg).invoke()
            }
        }
    }

    // Tapping a backup closes the list and restores it.
    if (showBackupList.value) {
        // The dialog stays open until it is dismissed or an entry is tapped.
        AlertDialog(
            onDismissRequest = { showBackupList.value = false },
            confirmButton = { BackupListDismissButton(showBackupList) },
            title = { Text(L10n.t("restore", lang)) },
            text = {
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    // The list is closed first, and then restoreFromFile runs directly inside the
                    // click handler. Its result goes to restored, which shows a toast and closes
                    // the app on success.
                    backupItems.value.forEach { item ->
                        TextButton(onClick = {
                            showBackupList.value = false
                            restored(BackupHelper.restoreFromFile(context, item.file))
                        }) { Text(item.name, fontSize = 12.sp) }
                    }
                }
            }
        )
    }
}

/** A titled card of the settings column. */
@Composable
private fun SettingsCard(title: String, theme: AppThemeColors, content: @Composable ColumnScope.() -> Unit) {
    // Each section uses this same card. Its children are spaced 8 dp apart under the title.
    Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = theme.cardBg)) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(title, fontWeight = FontWeight.Bold, fontSize = 16.sp, color = theme.primary)
            content()
        }
    }
}

/** One chip per (value, label) of a setting; the stored value's chip is selected. */
@Composable
private fun SettingChips(viewModel: MainViewModel, settings: State<Map<String, String>>, key: String, options: List<Pair<String, String>>) {
    // The chip whose value equals the stored string is the selected one. If the stored value
    // matches no option, no chip is selected, and tapping a chip stores its value for key.
    Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        options.forEach { (value, label) ->
            FilterChip(selected = settings.value[key] == value, onClick = { viewModel.setSetting(key, value) }, label = { Text(label) })
        }
    }
}

/** Uploads a fresh backup to the drive, reports in cloudMsg and ends the busy state. */
internal suspend fun uploadBackup(context: Context, cloudBusy: MutableState<Boolean>, cloudMsg: MutableState<String?>) {
    // Exceptions are turned into false by runCatching. If backupDetailed returns null, let is
    // skipped and null == true gives false. If it returns an item, the result is whether upload
    // returned true.
    val ok = withContext(Dispatchers.IO) {
        runCatching { BackupHelper.backupDetailed(context)?.let { GoogleDriveHelper.upload(context, it.file) } == true }.getOrDefault(false)
    }
    // L10n.t is called here without a language, unlike the screen's toasts.
    cloudMsg.value = L10n.t(if (ok) "backup_ok" else "backup_fail")
    // Busy ends only after the message is set, whatever the outcome.
    cloudBusy.value = false
}

/** Restores the newest backup on the drive, reports in cloudMsg, ends the busy state and closes the app. */
internal suspend fun downloadBackup(context: Context, cloudBusy: MutableState<Boolean>, cloudMsg: MutableState<String?>) {
    val ok = withContext(Dispatchers.IO) {
        // The download always goes to this one file in the cache directory.
        val zip = File(context.cacheDir, "cloud_restore.zip")
        // Because of &&, the restore runs only when downloadNewest returns true.
        runCatching { GoogleDriveHelper.downloadNewest(context, zip) && BackupHelper.restoreFromFile(context, zip) }.getOrDefault(false)
    }
    cloudMsg.value = L10n.t(if (ok) "restore_ok" else "restore_fail")
    cloudBusy.value = false
    // As with a local restore, the app closes only on success.
    if (ok) (context as? Activity)?.finishAffinity()
}
