/*
 * The reminders screen for a term class ("term"), a free-time class ("free") or all reminders
 * ("all"): the list with edit and delete on each row, and a button to add one. A term class and a
 * free class can share an id, so a class's list keeps only the reminders of its own scope.
 * Saving sets the reminder's alarm (ReminderReceiver), editing moves it and deleting cancels it.
 */
package com.eltenor.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eltenor.app.data.local.entity.ReminderEntity
import com.eltenor.app.ui.components.ElteNorTopBar
import com.eltenor.app.ui.theme.AppColors
import com.eltenor.app.ui.theme.AppThemeColors
import com.eltenor.app.ui.theme.LocalAppTheme
import com.eltenor.app.ui.viewmodel.MainViewModel
import com.eltenor.app.utils.PersianUtils
import com.eltenor.app.utils.ReminderReceiver

/**
 * The mode string does double duty. "all" shows every reminder from allReminders and ignores
 * classId. Any other value must equal a reminder's scope, and its classId must match, for that
 * reminder to be listed. The add dialog's three fields are held here rather than in the dialog, so
 * the floating button can reset them before the dialog opens.
 */
@Composable
fun RemindersScreen(classId: Long, viewModel: MainViewModel, onBack: () -> Unit, mode: String, className: String) {
    val theme = LocalAppTheme.current
    val all by viewModel.allReminders.collectAsState()
    // For example, with mode "term" and classId 5, a reminder with classId 5 and scope "free" is
    // dropped, and one with classId 5 and scope "term" is kept.
    val list = if (mode == "all") all else all.filter { it.classId == classId && it.scope == mode }
    // The floating button and the add dialog share these four states. remember keeps them across
    // recompositions while this screen stays composed.
    val showAdd = remember { mutableStateOf(false) }
    val title = remember { mutableStateOf("") }
    val dateTime = remember { mutableStateOf("") }
    val message = remember { mutableStateOf("") }
    // Each tap of the floating button clears title and message and fills dateTime with
    // PersianUtils.nowDateTime(). Text typed into a dismissed dialog therefore never carries over
    // to the next one.
    Scaffold(
        topBar = { ElteNorTopBar(if (className.isBlank()) "یادآورها" else "یادآورهای $className", onBack) },
        floatingActionButton = {
            FloatingActionButton(onClick = {
                title.value = ""; message.value = ""; dateTime.value = PersianUtils.nowDateTime()
                showAdd.value = true
            }, containerColor = theme.primary) { Icon(Icons.Default.Add, "یادآور جدید") }
        },
        containerColor = theme.background,
        content = RemindersScreenContent(list, theme, viewModel)
    )
    // Both buttons receive showAdd, which is what lets them close the dialog. The save button is
    // also given classId, mode and className together with the three field states.
    if (showAdd.value) AlertDialog(
        onDismissRequest = { showAdd.value = false },
        title = { Text("یادآور جدید") },
        text = { ReminderFields(title, dateTime, message) },
        confirmButton = RemindersSaveButton(viewModel, classId, mode, className, title, dateTime, message, showAdd),
        dismissButton = RemindersCancelButton(showAdd)
    )
}

// One reminder row: title, class, time and message, with edit and delete.
@Composable
internal fun RemindersScreenItem(list: List<ReminderEntity>, colors: AppThemeColors, model: MainViewModel, r: ReminderEntity) {
    // The context is needed by ReminderReceiver.cancel and ReminderReceiver.schedule below.
    val context = LocalContext.current
    val settings by model.settings.collectAsState()
    // Each row has its own edit flag, so only the tapped row opens its dialog.
    val edit = remember { mutableStateOf(false) }
    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = colors.cardBg)) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(r.title, color = colors.text, fontWeight = FontWeight.Bold)
                if (r.className.isNotBlank()) Text(r.className, color = colors.primary, fontSize = 12.sp)
                // When calendar_type is unset, the time is formatted as "shamsi".
                Text(r.dateTime.formatNoteDateTime(settings["calendar_type"] ?: "shamsi"), color = Color.Gray, fontSize = 12.sp)
                if (r.message.isNotBlank()) Text(r.message, color = colors.textSecondary, fontSize = 13.sp)
            }
            IconButton(onClick = { edit.value = true }) { Icon(Icons.Default.Edit, "ویرایش", tint = colors.primary) }
            // One tap cancels the alarm for r and deletes r through the view model. No
            // confirmation is asked.
            IconButton(onClick = { ReminderReceiver.cancel(context, r); model.deleteReminder(r) }) {
                Icon(Icons.Default.Delete, "حذف", tint = AppColors.StatusRed)
            }
        }
    }
    // The three states below are remembered inside this branch. When edit turns false they leave
    // the composition, so the next edit is filled again from the current r rather than from the
    // last unsaved text.
    if (edit.value) {
        val title = remember { mutableStateOf(r.title) }
        val dateTime = remember { mutableStateOf(r.dateTime) }
        val message = remember { mutableStateOf(r.message) }
        AlertDialog(
            onDismissRequest = { edit.value = false },
            title = { Text("ویرایش یادآور") },
            text = { ReminderFields(title, dateTime, message) },
            confirmButton = {
                TextButton(onClick = {
                    if (title.value.isNotBlank()) {
                        // copy keeps every other field of r, such as id, classId, scope and
                        // className. Only the title is trimmed. dateTime is taken as typed, and a
                        // blank title does nothing and leaves the dialog open.
                        val updated = r.copy(title = title.value.trim(), dateTime = dateTime.value, message = message.value)
                        model.updateReminder(updated)
                        // schedule is given the updated copy, so the alarm uses the new dateTime.
                        ReminderReceiver.schedule(context, updated)
                        edit.value = false
                    }
                }) { Text("ذخیره") }
            },
            dismissButton = RemindersCancelButton(edit)
        )
    }
}

/**
 * The add dialog and the edit dialog both use these fields. They write straight into the caller's
 * states and do no parsing. The dateTime label only shows the expected format.
 */
@Composable
private fun ReminderFields(title: MutableState<String>, dateTime: MutableState<String>, message: MutableState<String>) {
    Column {
        OutlinedTextField(title.value, { title.value = it }, label = { Text("عنوان") }, singleLine = true)
        OutlinedTextField(dateTime.value, { dateTime.value = it }, label = { Text("زمان (yyyy-MM-dd HH:mm)") }, singleLine = true)
        // The message field has no singleLine, so it can hold several lines.
        OutlinedTextField(message.value, { message.value = it }, label = { Text("متن") })
    }
}
