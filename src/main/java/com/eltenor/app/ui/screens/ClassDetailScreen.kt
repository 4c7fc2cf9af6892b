/*
 * One term class: finds the class by id among the active and archived classes, selects it in
 * MainViewModel and shows ClassDetailBody (class info, attendance, students, notes). The screen
 * owns the dialogs: add a student, confirm archiving or deleting one, and the archived students
 * with their restore button. The top bar opens the class's reminders.
 */
package com.eltenor.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Archive
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.PersonAdd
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.eltenor.app.data.local.entity.ClassEntity
import com.eltenor.app.data.local.entity.StudentEntity
import com.eltenor.app.ui.components.ElteNorTopBar
import com.eltenor.app.ui.theme.AppThemeColors
import com.eltenor.app.ui.theme.LocalAppTheme
import com.eltenor.app.ui.viewmodel.MainViewModel
import com.eltenor.app.utils.PersianUtils

/**
 * Collects the class lists, the selected class, the students, the attendance and the settings from
 * MainViewModel. It selects the class whose id matches, then draws the body only once the selected
 * class is that class. Dialogs are driven by local flags and by nullable student fields.
 */
@Composable
fun ClassDetailScreen(classId: Long, viewModel: MainViewModel, onBack: () -> Unit, onReminders: (Long) -> Unit) {
    // Both the active and the archived lists are watched, so an archived class can be opened too.
    val active by viewModel.activeClasses.collectAsState()
    val archived by viewModel.archivedClasses.collectAsState()
    val selected by viewModel.selectedClass.collectAsState()
    val students by viewModel.students.collectAsState()
    val archivedStudents by viewModel.archivedStudents.collectAsState()
    val attendanceMap by viewModel.attendanceMap.collectAsState()
    val settings by viewModel.settings.collectAsState()
    val theme = LocalAppTheme.current

    // The tab index is shared by the body and by the floating button; index 2 is the notes tab.
    var tabIndex by remember { mutableIntStateOf(0) }
    var showAddStudent by remember { mutableStateOf(false) }
    var showArchived by remember { mutableStateOf(false) }
    // A non-null student opens the archive confirmation for that student. Dismissing the dialog
    // sets this back to null.
    var archiveStudentConfirm by remember { mutableStateOf<StudentEntity?>(null) }
    var deleteStudentConfirm by remember { mutableStateOf<StudentEntity?>(null) }

    // There is no select-by-id: the class is looked up in both lists once they arrive.
    LaunchedEffect(classId, active, archived) {
        (active + archived).firstOrNull { it.id == classId }?.let { viewModel.selectClass(it) }
    }
    // selectedClass may still hold a class chosen earlier until the effect runs. The id check
    // keeps that class from being shown, which leaves an empty title and an empty body.
    val cls = selected?.takeIf { it.id == classId }

    Scaffold(
        topBar = {
            ElteNorTopBar(cls?.name ?: "", onBack) {
                // Opens the archived-students dialog further down in this screen.
                IconButton(onClick = { showArchived = true }) {
                    Icon(Icons.Default.Archive, contentDescription = "دانش‌آموزان آرشیو شده")
                }
                // This passes the route's classId rather than cls.id, so it works before the class
                // has been found.
                IconButton(onClick = { onReminders(classId) }) {
                    Icon(Icons.Default.Notifications, contentDescription = "یادآورها")
                }
            }
        },
        floatingActionButton = {
            // The notes tab has its own add button.
            if (tabIndex != 2) FloatingActionButton(onClick = { showAddStudent = true }, containerColor = theme.primary) {
                Icon(Icons.Default.PersonAdd, contentDescription = "افزودن دانش‌آموز")
            }
        },
        containerColor = theme.background
    ) { padding ->
        if (cls != null) ClassDetailBody(
            padding, cls, classId, settings, students, tabIndex, { tabIndex = it },
            listOf("حضور و غیاب", "دانش‌آموزان", "یادداشت‌ها"), attendanceMap, viewModel, theme,
            { archiveStudentConfirm = it }, { deleteStudentConfirm = it }
        )
    }

    // The field states are remembered inside this branch, so closing the dialog drops them and the
    // next opening starts with empty fields.
    if (showAddStudent) {
        val name = remember { mutableStateOf("") }
        val phone = remember { mutableStateOf("") }
        val fee = remember { mutableStateOf("") }
        val notes = remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { showAddStudent = false },
            confirmButton = {
                // A blank name is refused and the dialog stays open.
                TextButton(onClick = {
                    if (name.value.isNotBlank()) {
                        // The values are trimmed before saving. The arguments are in the order
                        // fee, notes, phone, which differs from the order in which the fields are
                        // shown.
                        viewModel.addStudent(classId, name.value.trim(), fee.value.trim(), notes.value.trim(), phone.value.trim())
                        showAddStudent = false
                    }
                }) { Text("ذخیره") }
            },
            dismissButton = { TextButton(onClick = { showAddStudent = false }) { Text("انصراف") } },
            title = { Text("افزودن دانش‌آموز") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // The fields are shown as name, phone, fee and notes, and each writes into its
                    // own state on every keystroke.
                    OutlinedTextField(name.value, { name.value = it }, Modifier.fillMaxWidth(), label = { Text("نام کامل") })
                    OutlinedTextField(phone.value, { phone.value = it }, Modifier.fillMaxWidth(), label = { Text("تلفن همراه") })
                    OutlinedTextField(fee.value, { fee.value = it }, Modifier.fillMaxWidth(), label = { Text("شهریه") })
                    OutlinedTextField(notes.value, { notes.value = it }, Modifier.fillMaxWidth(), label = { Text("یادداشت") })
                }
            }
        )
    }

    // Archiving can be undone later through the archived-students dialog.
    archiveStudentConfirm?.let { s ->
        ConfirmDialog("«${s.name}» آرشیو شود؟ بعداً از دانش‌آموزان آرشیو شده بازگردانی می‌شود.", "آرشیو", { viewModel.archiveStudent(s) }) { archiveStudentConfirm = null }
    }
    // Deleting is confirmed with a separate message, kept apart from archiving.
    deleteStudentConfirm?.let { s ->
        ConfirmDialog("آیا مایل به حذف «${s.name}» هستید؟ این کار قابل بازگشت نیست.", "حذف", { viewModel.deleteStudent(s) }) { deleteStudentConfirm = null }
    }
    // Restoring a student leaves this dialog open. The row leaves the list once the
    // archivedStudents flow emits again.
    if (showArchived) {
        AlertDialog(
            onDismissRequest = { showArchived = false },
            confirmButton = { TextButton(onClick = { showArchived = false }) { Text("بستن") } },
            title = { Text("دانش‌آموزان آرشیو شده") },
            text = {
                Column {
                    // The placeholder shows only when the list is empty. An empty forEach below
                    // then draws no rows.
                    if (archivedStudents.isEmpty()) Text("خالی است")
                    archivedStudents.forEach { s ->
                        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            Text(s.name, modifier = Modifier.weight(1f))
                            TextButton(onClick = { viewModel.restoreStudent(s) }) { Text("بازگردانی") }
                        }
                    }
                }
            }
        )
    }
}

/** The class's info card: name, schedule, weeks and start date, and the student and fee counts. */
@Composable
internal fun ClassInfoContent(cls: ClassEntity, theme: AppThemeColors, settings: Map<String, String>, students: List<StudentEntity>) {
    // A blank start date falls back to the creation date, and take(10) keeps only the date part:
    // "2024-03-05 10:20" becomes "2024-03-05". When no calendar_type setting is stored, the date
    // is shown as Jalali.
    val start = PersianUtils.formatDateLabel(cls.startDate.ifBlank { cls.creationDate }.take(10), settings["calendar_type"] ?: "shamsi")
    Column(Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(cls.name, color = theme.primary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        // The end time, with its dash, is added only when it is not blank, so a class without one
        // shows only its start time.
        Text("${cls.day}  ${cls.startTime}${if (cls.endTime.isNotBlank()) "–${cls.endTime}" else ""}", fontSize = 12.sp, color = theme.textSecondary)
        Text("${PersianUtils.toPersianDigits(cls.numWeeks.toString())} هفته  ·  شروع: $start", fontSize = 12.sp, color = theme.textSecondary)
        // Both counts come from the list passed in, and the second counts only the students whose
        // feePaid is true.
        Text(
            "دانش‌آموزان: ${PersianUtils.toPersianDigits(students.size.toString())}  ·  شهریه پرداخت‌شده: ${PersianUtils.toPersianDigits(students.count { it.feePaid }.toString())}",
            fontSize = 12.sp, color = theme.textSecondary
        )
    }
}

/** The students tab: one card per student, each with its own open/closed edit form. */
@Composable
internal fun StudentsTab(
    students: List<StudentEntity>,
    onUpdateStudent: (StudentEntity) -> Unit,
    onArchiveRequest: (StudentEntity) -> Unit,
    onDeleteRequest: (StudentEntity) -> Unit
) {
    val theme = LocalAppTheme.current
    // Students are laid out with an 8 dp gap and keyed by id, so each card's state stays with its
    // student when the list changes order.
    LazyColumn(Modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        items(students, key = { it.id }) { s ->
            Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = theme.cardBg)) {
                // The open/closed flag is remembered per student id, and StudentCardContent's
                // result is invoked with the card's own scope as its receiver.
                StudentCardContent(s, onUpdateStudent, theme, onArchiveRequest, onDeleteRequest, remember(s.id) { mutableStateOf(false) })(this)
            }
        }
    }
}
