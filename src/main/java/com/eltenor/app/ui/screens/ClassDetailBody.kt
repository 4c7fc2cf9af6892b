/*
 * Lays out one class's detail screen: a card with the class's info, a tab row, and the body of the
 * selected tab below them. The tab state is hoisted, so a click only reports its index through
 * onTabChange, and the view changes once the caller passes back a new tabIndex. Attendance
 * toggles, week choice, student updates and note edits go straight to MainViewModel, while archive
 * and delete requests go back to the caller, which handles the confirmation.
 */
package com.eltenor.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.eltenor.app.data.local.entity.AttendanceEntity
import com.eltenor.app.data.local.entity.ClassEntity
import com.eltenor.app.data.local.entity.StudentEntity
import com.eltenor.app.ui.theme.AppThemeColors
import com.eltenor.app.ui.viewmodel.MainViewModel

@Composable
internal fun ClassDetailBody(
    padding: PaddingValues,
    cls: ClassEntity,
    classId: Long,
    settings: Map<String, String>,
    students: List<StudentEntity>,
    tabIndex: Int,
    onTabChange: (Int) -> Unit,
    tabs: List<String>,
    attendanceMap: Map<Long, List<AttendanceEntity>>,
    viewModel: MainViewModel,
    theme: AppThemeColors,
    onArchiveStudentConfirm: (StudentEntity?) -> Unit,
    onDeleteStudentConfirm: (StudentEntity?) -> Unit
) {
    Column(
        Modifier
            .fillMaxSize()
            .padding(padding)
    ) {
        Card(
            Modifier.fillMaxWidth().padding(12.dp),
            colors = CardDefaults.cardColors(containerColor = theme.cardBg)
        ) {
            ClassInfoContent(cls, theme, settings, students)
        }

        TabRow(
            selectedTabIndex = tabIndex,
            containerColor = theme.primary,
            contentColor = Color.White
        ) {
            // Makes one Tab per title, in list order; the when below picks the content by the same
            // index, so the titles must stay in the order attendance, students, notes.
            tabs.forEachIndexed { idx, title ->
                Tab(
                    selected = tabIndex == idx,
                    onClick = { onTabChange(idx) },
                    text = { Text(title) }
                )
            }
        }

        // Any tabIndex other than 0, 1 or 2 shows only the card and the tab row, with no body.
        when (tabIndex) {
            0 -> {
                // This is collected inside the branch, so the selected week is observed only while
                // the attendance tab is shown; the same holds for classNotes in branch 2.
                val selectedWeek = viewModel.selectedWeek.collectAsState().value
                TermAttendanceTab(
                    cls = cls,
                    students = students,
                    attendanceMap = attendanceMap,
                    settings = settings,
                    selectedWeek = selectedWeek,
                    onSelectWeek = { viewModel.setSelectedWeek(it) },
                    onToggleAttendance = { studentId, session, date, value ->
                        viewModel.toggleAttendance(studentId, session, date, value)
                    }
                )
            }
            1 -> {
                StudentsTab(
                    students = students,
                    onUpdateStudent = { viewModel.updateStudent(it) },
                    onArchiveRequest = { onArchiveStudentConfirm(it) },
                    onDeleteRequest = { onDeleteStudentConfirm(it) }
                )
            }
            2 -> {
                val allClassNotes = viewModel.classNotes.collectAsState().value
                // Falls back to "shamsi" when settings has no calendar_type entry.
                val calendarType = settings["calendar_type"] ?: "shamsi"
                ClassNotesMultiTab(
                    classId = classId,
                    allClassNotes = allClassNotes,
                    calendarType = calendarType,
                    onAddNote = { title, text -> viewModel.addClassNote(classId, title, text) },
                    onDeleteNote = { viewModel.deleteClassNote(it) },
                    onUpdateNote = { viewModel.updateClassNote(it) }
                )
            }
        }
    }
}
