/*
 * The free-time screens: the seven weekdays, one day's classes (add a class, add a student straight
 * into the day's «کلاس آزاد», the long-press menu with edit, archive and delete, the day's archive
 * with restore) and a class's detail (attendance by Jalali month, students, notes). Each screen
 * keeps its dialog state in MutableState holders and hands them to the parts beside this file,
 * which only set them; the dialogs below read them. Also the labels and icons those parts name.
 */
package com.eltenor.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Archive
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.eltenor.app.R
import com.eltenor.app.data.local.entity.FreeClassEntity
import com.eltenor.app.data.local.entity.FreeStudentEntity
import com.eltenor.app.ui.components.ElteNorTopBar
import com.eltenor.app.ui.theme.AppColors
import com.eltenor.app.ui.theme.LocalAppTheme
import com.eltenor.app.ui.viewmodel.FreeTimeViewModel
import com.eltenor.app.utils.PersianUtils

/** The button texts and field labels the free-time parts take from here. */
internal object FreeTimeLabels {
    val delete: @Composable RowScope.() -> Unit = { Text("حذف", color = AppColors.StatusRed) }
    val cancel: @Composable RowScope.() -> Unit = { Text("انصراف") }
    val save: @Composable RowScope.() -> Unit = { Text("ذخیره") }
    val close: @Composable RowScope.() -> Unit = { Text("بستن") }
    val className: @Composable () -> Unit = { Text("نام کلاس") }
    val note: @Composable () -> Unit = { Text("یادداشت") }
}

/** The class detail's tab titles. */
internal val attendanceTabTitle: @Composable () -> Unit = { Text("حضور و غیاب") }
internal val studentsTabTitle: @Composable () -> Unit = { Text("شاگردان") }
internal val notesTabTitle: @Composable () -> Unit = { Text("یادداشت‌ها") }

@Composable
internal fun previousMonthIcon() = Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "ماه قبل")

@Composable
internal fun nextMonthIcon() = Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = "ماه بعد")

@Composable
internal fun classDetailTabs(tab: MutableIntState) = FreeTimeTabs(tab)()

@Composable
fun FreeTimeDaysScreen(viewModel: FreeTimeViewModel, onNavigate: (String) -> Unit, onDayClick: (String) -> Unit) {
    val theme = LocalAppTheme.current
    Scaffold(
        topBar = { ElteNorTopBar("تایم آزاد") },
        bottomBar = { FreeTimeDaysScreenBottomNav(onNavigate)() },
        containerColor = theme.background
    ) { pad ->
        LazyColumn(
            Modifier.fillMaxSize().padding(pad),
            contentPadding = PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            item { FreeTimeDaysScreenItemContent(theme)(this) }
            items(PersianUtils.daysOfWeek) { d ->
                Card(
                    Modifier.fillMaxWidth().clickable(onClick = FreeTimeDaysScreenDayClick(onDayClick, d)),
                    colors = CardDefaults.cardColors(containerColor = theme.cardBg)
                ) {
                    Text(d, Modifier.padding(16.dp), color = theme.text, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

@Composable
fun FreeTimeClassesScreen(day: String, viewModel: FreeTimeViewModel, onBack: () -> Unit, onClassClick: (Long) -> Unit) {
    val theme = LocalAppTheme.current
    LaunchedEffect(day) { viewModel.selectDay(day) }
    val classes = viewModel.classes.collectAsState()
    val archived = viewModel.archivedClasses.collectAsState()
    val showAddChoice = remember { mutableStateOf(false) }
    val showAddClass = remember { mutableStateOf(false) }
    val showAddStudentDirect = remember { mutableStateOf(false) }
    val showArchived = remember { mutableStateOf(false) }
    val menuClass = remember { mutableStateOf<FreeClassEntity?>(null) }
    val editClass = remember { mutableStateOf<FreeClassEntity?>(null) }
    val archiveConfirm = remember { mutableStateOf<FreeClassEntity?>(null) }
    val deleteConfirm = remember { mutableStateOf<FreeClassEntity?>(null) }
    // The drafts of both add dialogs; the + button clears them.
    val name = remember { mutableStateOf("") }
    val notes = remember { mutableStateOf("") }
    val phone = remember { mutableStateOf("") }
    val fee = remember { mutableStateOf("") }

    Scaffold(
        topBar = {
            ElteNorTopBar(day, onBack) {
                IconButton(onClick = { showArchived.value = true }) { Icon(Icons.Default.Archive, contentDescription = "بایگانی روز") }
            }
        },
        floatingActionButton = {
            FloatingActionButton(onClick = {
                listOf(name, notes, phone, fee).forEach { it.value = "" }
                showAddChoice.value = true
            }, containerColor = theme.primary) { Icon(Icons.Default.Add, contentDescription = "افزودن") }
        },
        containerColor = theme.background
    ) { pad ->
        FreeTimeClassesContent(classes, onClassClick, theme, day, menuClass, editClass, archiveConfirm, deleteConfirm)(pad)
    }

    if (showAddChoice.value) AlertDialog(
        onDismissRequest = { showAddChoice.value = false },
        text = { AddChoiceContent(theme, showAddChoice, showAddClass, showAddStudentDirect)() },
        confirmButton = {},
        dismissButton = { DismissAddChoiceButton(showAddChoice)() }
    )
    if (showAddClass.value) AlertDialog(
        onDismissRequest = { showAddClass.value = false },
        title = { Text("کلاس جدید") },
        text = { AddClassFields(name, notes)() },
        confirmButton = { FreeTimeClassesScreenAddButton(viewModel, day, name, notes, showAddClass)() },
        dismissButton = { TextButton(onClick = { showAddClass.value = false }) { Text("انصراف") } }
    )
    if (showAddStudentDirect.value) AlertDialog(
        onDismissRequest = { showAddStudentDirect.value = false },
        title = { Text("افزودن دانش‌آموز") },
        text = { FreeTimeClassFieldsContent(day, name, phone, fee, notes) },
        confirmButton = { AddStudentDirectButton(viewModel, day, name, fee, notes, phone, showAddStudentDirect)() },
        dismissButton = { CancelAddStudentDirectButton(showAddStudentDirect)() }
    )
    menuClass.value?.let { c ->
        AlertDialog(
            onDismissRequest = { menuClass.value = null },
            title = { Text(c.name) },
            text = { FreeTimeClassActionsContent(c, editClass, menuClass, archiveConfirm, deleteConfirm) },
            confirmButton = {}
        )
    }
    editClass.value?.let { c ->
        val newName = remember(c) { mutableStateOf(c.name) }
        val newNotes = remember(c) { mutableStateOf(c.notes) }
        AlertDialog(
            onDismissRequest = { editClass.value = null },
            title = { Text(stringResource(R.string.free_time_edit_class)) },
            text = { EditClassFieldsColumn(newName, newNotes)() },
            confirmButton = {
                TextButton(onClick = {
                    // A blank name keeps the class's name, as in the detail screen's editor.
                    viewModel.updateClass(c.copy(name = newName.value.trim().ifBlank { c.name }, notes = newNotes.value))
                    editClass.value = null
                }) { Text("ذخیره") }
            },
            dismissButton = { TextButton(onClick = { editClass.value = null }) { Text("انصراف") } }
        )
    }
    archiveConfirm.value?.let { c ->
        ConfirmDialog("«${c.name}» بایگانی شود؟ از بایگانی همین روز بازگردانی می‌شود.", "بایگانی شود", { viewModel.archiveClass(c) }) { archiveConfirm.value = null }
    }
    deleteConfirm.value?.let { c ->
        ConfirmDialog("«${c.name}» با همه دانش‌آموزان و یادداشت‌هایش برای همیشه حذف شود؟", "حذف شود", { viewModel.deleteClass(c.id) }) { deleteConfirm.value = null }
    }
    if (showArchived.value) AlertDialog(
        onDismissRequest = { showArchived.value = false },
        title = { Text("کلاس‌های بایگانی‌شده $day") },
        text = {
            Column {
                if (archived.value.isEmpty()) Text("خالی است")
                archived.value.forEach { c ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(c.name, Modifier.weight(1f))
                        TextButton(onClick = { viewModel.restoreClass(c) }) { Text(stringResource(R.string.roster_student_restore)) }
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = { showArchived.value = false }) { Text("بستن") } }
    )
}

@Composable
fun FreeTimeClassDetailScreen(
    classId: Long,
    viewModel: FreeTimeViewModel,
    settings: Map<String, String>,
    onBack: () -> Unit,
    onReminders: (Long) -> Unit
) {
    val theme = LocalAppTheme.current
    LaunchedEffect(classId) { loadFreeTimeClass(viewModel, classId) }
    val cls = viewModel.selectedClass.collectAsState()
    val students = viewModel.students.collectAsState()
    val archived = viewModel.archivedStudents.collectAsState()
    val notes = viewModel.classNotes.collectAsState()
    val attMap = viewModel.attendanceMap.collectAsState()
    val jy = viewModel.jy.collectAsState()
    val jm = viewModel.jm.collectAsState()
    val tab = remember { mutableIntStateOf(0) }
    val showEditClass = remember { mutableStateOf(false) }
    val showArchived = remember { mutableStateOf(false) }
    val showAddStudent = remember { mutableStateOf(false) }
    val editStudent = remember { mutableStateOf<FreeStudentEntity?>(null) }
    val archiveStudentConfirm = remember { mutableStateOf<FreeStudentEntity?>(null) }
    val deleteStudentConfirm = remember { mutableStateOf<FreeStudentEntity?>(null) }
    val dayName = cls.value?.dayOfWeek ?: ""
    val dates = remember(jy.value, jm.value, dayName) { viewModel.monthDates(dayName) }
    // The settings the grid reads, with the repository's defaults.
    val cellSizeSetting = settings["cell_size"] ?: "small"

    Scaffold(
        topBar = { FreeTimeClassDetailTopBar(onBack, cls, onReminders, classId, showEditClass, showArchived)() },
        floatingActionButton = { FreeTimeClassDetailFab(theme, tab, showAddStudent)() },
        containerColor = theme.background
    ) { pad ->
        FreeTimeClassDetailContent(
            theme, students, viewModel, settings, classId, tab, jm, jy, cellSizeSetting, cellDpFor(cellSizeSetting),
            attMap, dates, settings["calendar_shape"] ?: "circle", settings["mark_style"] ?: "fantasy",
            settingColor(settings["selected_color"]).toArgb().toLong(), settings["gradient_style"] ?: "Random Splash",
            settings["fantasy_image"]?.toIntOrNull() ?: 4, settings["fantasy_mode"] ?: "fixed",
            PersianUtils.todayGregorian(), dayName, editStudent, archiveStudentConfirm, deleteStudentConfirm, notes
        )(pad)
    }

    val current = cls.value
    if (showEditClass.value && current != null) {
        val name = remember(current) { mutableStateOf(current.name) }
        val classNotes = remember(current) { mutableStateOf(current.notes) }
        AlertDialog(
            onDismissRequest = { showEditClass.value = false },
            title = { Text(stringResource(R.string.free_time_edit_class)) },
            text = { EditClassFieldsColumn(name, classNotes)() },
            confirmButton = { SaveEditClassButton(viewModel, current, name, classNotes, showEditClass)() },
            dismissButton = { CloseEditClassButton(showEditClass)() }
        )
    }
    if (showAddStudent.value) {
        val name = remember { mutableStateOf("") }
        val fee = remember { mutableStateOf("") }
        val phone = remember { mutableStateOf("") }
        val studentNotes = remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { showAddStudent.value = false },
            title = { Text("افزودن شاگرد") },
            text = { FreeStudentFields(name, fee, phone, studentNotes, null) },
            confirmButton = {
                TextButton(onClick = {
                    if (name.value.isNotBlank()) {
                        viewModel.addStudent(classId, name.value.trim(), fee.value.trim(), studentNotes.value.trim(), phone.value.trim())
                        showAddStudent.value = false
                    }
                }) { Text("افزودن") }
            },
            dismissButton = { TextButton(onClick = { showAddStudent.value = false }) { Text("انصراف") } }
        )
    }
    editStudent.value?.let { st ->
        val name = remember(st) { mutableStateOf(st.name) }
        val fee = remember(st) { mutableStateOf(st.fee) }
        val phone = remember(st) { mutableStateOf(st.phone) }
        val studentNotes = remember(st) { mutableStateOf(st.notes) }
        val paid = remember(st) { mutableStateOf(st.feePaid) }
        AlertDialog(
            onDismissRequest = { editStudent.value = null },
            title = { Text("ویرایش شاگرد") },
            text = { FreeStudentFields(name, fee, phone, studentNotes, paid) },
            confirmButton = { SaveStudentButton(viewModel, st, name, fee, studentNotes, paid, phone, editStudent).invoke() },
            dismissButton = { CloseStudentEditButton(editStudent).invoke() }
        )
    }
    if (showArchived.value) AlertDialog(
        onDismissRequest = { showArchived.value = false },
        title = { Text(stringResource(R.string.free_time_archive_view)) },
        text = { FreeTimeClassDetailStudentList(archived, viewModel, deleteStudentConfirm) },
        confirmButton = { HideArchivedButton(showArchived) }
    )
    archiveStudentConfirm.value?.let { st ->
        ConfirmDialog("«${st.name}» به آرشیو برود؟ از آرشیو بازگردانی می‌شود.", "آرشیو شود", { viewModel.archiveStudent(st) }) { archiveStudentConfirm.value = null }
    }
    deleteStudentConfirm.value?.let { st ->
        AlertDialog(
            onDismissRequest = { deleteStudentConfirm.value = null },
            text = { DeleteStudentMessage(st)() },
            confirmButton = { DeleteStudentConfirmButton(viewModel, st, deleteStudentConfirm)() },
            dismissButton = { CancelDeleteStudentButton(deleteStudentConfirm)() }
        )
    }
}

/** A free student's fields, for adding and editing; paid (edit only) adds the fee-paid box. */
@Composable
private fun FreeStudentFields(
    name: MutableState<String>, fee: MutableState<String>, phone: MutableState<String>,
    notes: MutableState<String>, paid: MutableState<Boolean>?
) = Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
    OutlinedTextField(name.value, { name.value = it }, Modifier.fillMaxWidth(), label = { Text("نام") })
    OutlinedTextField(fee.value, { fee.value = it }, Modifier.fillMaxWidth(), label = { Text("شهریه") })
    OutlinedTextField(phone.value, { phone.value = it }, Modifier.fillMaxWidth(), label = { Text("تلفن") })
    OutlinedTextField(notes.value, { notes.value = it }, Modifier.fillMaxWidth(), label = { Text("توضیحات") })
    if (paid != null) Row(verticalAlignment = Alignment.CenterVertically) {
        Checkbox(paid.value, { paid.value = it })
        Text("شهریه پرداخت شده")
    }
}
