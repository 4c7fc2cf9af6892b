/*
 * The flexible system in one screen: a row of the seven days (FlexibleDayItem); for the selected
 * day its students (FlexibleStudentsListItem: add, edit notes, delete), its time slots (add one,
 * replace them all from today), the attendance grid of its dates with the slots active on each
 * date (a tap cycles none → present → finished → none; more past and future weeks load on demand)
 * and the day report (ReportDialogItem). Also the two card bodies those parts call.
 */
package com.eltenor.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Assessment
import androidx.compose.material3.AlertDialog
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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eltenor.app.data.local.entity.FlexibleDayEntity
import com.eltenor.app.data.local.entity.FlexibleStudentEntity
import com.eltenor.app.ui.components.AttendanceAnims
import com.eltenor.app.ui.components.ElteNorTopBar
import com.eltenor.app.ui.theme.AppThemeColors
import com.eltenor.app.ui.theme.LocalAppTheme
import com.eltenor.app.ui.viewmodel.FlexibleViewModel
import com.eltenor.app.utils.PersianUtils

/**
 * Collects every flow of the flexible view model and keeps the form fields and dialog flags
 * locally. Nothing below the day row is built until a day is selected. All edits go straight to
 * view model calls; the screen itself stores only unsent text.
 */
@Composable
fun FlexibleSystemScreen(viewModel: FlexibleViewModel, settings: Map<String, String>, onBack: () -> Unit) {
    val theme = LocalAppTheme.current
    // A missing calendar_type setting falls back to "shamsi", which is passed to every date
    // formatter on this screen.
    val calendarType = settings["calendar_type"] ?: "shamsi"
    val days by viewModel.days.collectAsState()
    val day by viewModel.selectedDay.collectAsState()
    val students by viewModel.students.collectAsState()
    val currentSlots by viewModel.currentSlots.collectAsState()
    // getSlotsForDate reads allSlots: collecting it redraws the grid when the slots change.
    viewModel.allSlots.collectAsState()
    val dates by viewModel.dates.collectAsState()
    val attendance by viewModel.attendanceMap.collectAsState()
    val report by viewModel.report.collectAsState()
    // These drafts and flags live only while the screen is composed; leaving the screen discards
    // unsent text.
    var newStudent by remember { mutableStateOf("") }
    var slotStart by remember { mutableStateOf("") }
    var slotEnd by remember { mutableStateOf("") }
    var showReplace by remember { mutableStateOf(false) }
    var showReport by remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            ElteNorTopBar(day?.dayOfWeek ?: "سیستم منعطف", onBack) {
                // loadReport is called just before the dialog opens, so the dialog may first show
                // the previous report until the flow emits the new one.
                if (day != null) IconButton(onClick = { viewModel.loadReport(); showReport = true }) {
                    Icon(Icons.Default.Assessment, contentDescription = "گزارش روز")
                }
            }
        },
        containerColor = theme.background
    ) { pad ->
        LazyColumn(
            Modifier.fillMaxSize().padding(pad),
            contentPadding = PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            item {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Days are keyed by id, and a tap passes only that id to selectDay.
                    items(days.size, key = { days[it].id }) { FlexibleDayItem(days, { viewModel.selectDay(it.id) }, theme)(this, it) }
                }
            }
            if (day == null) {
                item { Text("روزی را انتخاب کنید", color = Color.Gray) }
                // Returning from the builder ends the list here, so with no day selected only the
                // day row and this hint exist.
                return@LazyColumn
            }
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(newStudent, { newStudent = it }, Modifier.weight(1f), label = { Text("شاگرد جدید") })
                    // A blank name is ignored. Otherwise the trimmed name is sent and the field is
                    // cleared right away, without waiting for the student list to update.
                    TextButton(onClick = {
                        if (newStudent.isNotBlank()) { viewModel.addStudent(newStudent.trim()); newStudent = "" }
                    }) { Text("افزودن شاگرد") }
                }
            }
            // Students are keyed by id, so each one's expanded editor stays with that student when
            // the list changes.
            items(students.size, key = { students[it].id }) {
                FlexibleStudentsListItem(students, theme, viewModel::updateStudent, calendarType, viewModel::deleteStudent)(this, it)
            }
            item {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // ifEmpty applies to the joined slots, so a day with no slots reads as the
                    // label followed by "—".
                    Text(
                        "ساعت‌ها: " + currentSlots.joinToString("، ") { "${it.startTime}–${it.endTime}" }.ifEmpty { "—" },
                        color = theme.text, fontWeight = FontWeight.Bold
                    )
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        OutlinedTextField(slotStart, { slotStart = it }, Modifier.weight(1f), label = { Text("شروع") })
                        OutlinedTextField(slotEnd, { slotEnd = it }, Modifier.weight(1f), label = { Text("پایان") })
                        // Both fields only have to be non-blank; the times are sent trimmed and
                        // are not checked for format here.
                        TextButton(onClick = {
                            if (slotStart.isNotBlank() && slotEnd.isNotBlank()) {
                                viewModel.addSlot(slotStart.trim(), slotEnd.trim()); slotStart = ""; slotEnd = ""
                            }
                        }) { Text("افزودن ساعت") }
                    }
                    TextButton(onClick = { showReplace = true }) { Text("جایگزینی ساعت‌ها") }
                    // The earlier-weeks button sits above the date list and the later-weeks button
                    // below it, so each one loads on the side it faces.
                    TextButton(onClick = viewModel::loadMorePast) { Text("هفته‌های قبل") }
                }
            }
            // Dates are keyed by their string, so the dates list must not repeat a date.
            items(dates.size, key = { dates[it] }) { i ->
                val date = dates[i]
                val slots = viewModel.getSlotsForDate(date)
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(PersianUtils.formatDateLabel(date, calendarType), color = theme.primary, fontWeight = FontWeight.Bold)
                    // A date with no active slots shows this hint instead of one row per student.
                    if (slots.isEmpty()) Text("ساعتی نیست", color = Color.Gray, fontSize = 12.sp)
                    else students.forEach { s ->
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            Text(s.name, Modifier.width(80.dp), maxLines = 1, fontSize = 13.sp)
                            // Each cell looks up its status by student, slot and date. A missing
                            // entry means unmarked, and any status other than "finished" is drawn
                            // green.
                            slots.forEach { slot ->
                                val status = attendance[viewModel.attendanceKey(s.id, slot.id, date)]
                                // Present is green and finished orange, the report's colours; the label is the slot.
                                AttendanceDayCell(
                                    slot.startTime, status != null, false, true, "rounded", "color", "color",
                                    if (status == "finished") Color(0xFFFF9800) else Color(0xFF4CAF50), "", theme.primary,
                                    cellDpFor("large"), AttendanceAnims.byIndex(0)
                                ) { viewModel.cycleAttendance(s.id, slot.id, date) }
                            }
                        }
                    }
                }
            }
            item { TextButton(onClick = viewModel::loadMoreFuture) { Text("هفته‌های بعد") } }
        }
    }

    // The draft is built from the current slots when the dialog opens, joined with an ASCII hyphen
    // rather than the en dash used in the slot label, because the parser splits on "-". Each line
    // must split into exactly two non-empty trimmed parts: "08:00 - 09:30" gives one slot, while
    // "8-9-10" or a blank line is dropped without notice.
    if (showReplace) {
        // One slot a line, "start-end"; the current slots end yesterday and these start today.
        var text by remember { mutableStateOf(currentSlots.joinToString("\n") { "${it.startTime}-${it.endTime}" }) }
        AlertDialog(
            onDismissRequest = { showReplace = false },
            title = { Text("جایگزینی ساعت‌ها") },
            text = { OutlinedTextField(text, { text = it }, Modifier.fillMaxWidth(), label = { Text("هر خط: شروع-پایان") }, minLines = 3) },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.replaceSlots(text.lines().mapNotNull { line ->
                        line.split("-").map { it.trim() }.takeIf { it.size == 2 && it.none(String::isEmpty) }?.let { it[0] to it[1] }
                    })
                    showReplace = false
                }) { Text("ذخیره") }
            },
            dismissButton = { TextButton(onClick = { showReplace = false }) { Text("انصراف") } }
        )
    }
    // The title falls back to an empty day name, and each report entry is drawn by
    // ReportDialogItem by position.
    if (showReport) AlertDialog(
        onDismissRequest = { showReport = false },
        title = { Text("گزارش ${day?.dayOfWeek ?: ""}") },
        text = {
            LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                items(report.size) { ReportDialogItem(report, theme, calendarType)(this, it) }
            }
        },
        confirmButton = { TextButton(onClick = { showReport = false }) { Text("بستن") } }
    )
}

/**
 * Disabled days stay in the row but are drawn in gray.
 */
@Composable
internal fun FlexibleDayCardContent(theme: AppThemeColors, day: FlexibleDayEntity) =
    Text(day.dayOfWeek, Modifier.padding(horizontal = 16.dp, vertical = 12.dp), color = if (day.isEnabled) theme.text else Color.Gray, fontWeight = FontWeight.Bold)

/**
 * The expanded flag is owned by the caller, and this card only reports changes through
 * onExpandedChange.
 */
@Composable
internal fun FlexibleStudentsListCardContent(
    student: FlexibleStudentEntity, theme: AppThemeColors, calendarType: String, expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit, onUpdate: (FlexibleStudentEntity) -> Unit, onDelete: (FlexibleStudentEntity) -> Unit
) {
    // The editor actions take a MutableState; this one reads and writes the card's own flag.
    val expandedState = object : MutableState<Boolean> {
        // The getter returns the expanded value passed in at this composition, so a write shows
        // only after the caller recomposes with the new flag.
        override var value: Boolean
            get() = expanded
            set(v) = onExpandedChange(v)
        override fun component1() = value
        override fun component2(): (Boolean) -> Unit = onExpandedChange
    }
    // Keying the draft on student resets it whenever a changed student object arrives, which
    // discards any unsaved note text.
    val notes = remember(student) { mutableStateOf(student.notes) }
    Column(Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 4.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(student.name, color = theme.text, fontWeight = FontWeight.Bold)
                student.finishedDate?.let { Text("تمام‌شده: ${PersianUtils.formatDate(it, calendarType)}", color = Color.Gray, fontSize = 11.sp) }
            }
            IconButton(onClick = ToggleExpandedAction(expandedState)) { ExpandIcon(expandedState)() }
        }
        // The notes field and the save and delete buttons exist only while the card is expanded.
        if (expanded) {
            OutlinedTextField(notes.value, NotesChangedAction(notes), Modifier.fillMaxWidth(), label = { Text("یادداشت") })
            Row {
                TextButton(onClick = SaveStudentAction(onUpdate, student, notes, expandedState)) { Text("ذخیره") }
                TextButton(onClick = DeleteStudentAction(onDelete, student)) { Text("حذف", color = Color.Red) }
            }
        }
    }
}
