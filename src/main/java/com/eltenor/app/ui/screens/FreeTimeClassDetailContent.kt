/*
 * Renders a class detail screen as a tab row over one of three bodies, chosen by the shared tab
 * index. Tab 0 shows month navigation and, when students exist, a card built from attMap, dates
 * and the display settings. Tab 1 lists the students, and their edit, archive and delete actions
 * write into MutableState holders the caller owns. Tab 2 lists notes. The caller holds all state
 * and passes it in as State objects, so reading their values inside invoke makes recomposition
 * follow their changes, while user actions go to viewModel.
 */
package com.eltenor.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.PaddingValues

import com.eltenor.app.data.local.entity.FreeClassNoteEntity
import com.eltenor.app.data.local.entity.FreeStudentEntity
import com.eltenor.app.ui.theme.AppThemeColors
import com.eltenor.app.ui.viewmodel.FreeTimeViewModel
import com.eltenor.app.utils.PersianUtils

/**
 * Fields are fixed at construction, but the State and MutableState ones are read during
 * composition, so a single instance keeps tracking their current values.
 */
internal class FreeTimeClassDetailContent(
    private val theme: AppThemeColors,
    private val students: State<List<FreeStudentEntity>>,
    private val viewModel: FreeTimeViewModel,
    private val settings: Map<String, String>,
    private val classId: Long,
    private val tab: MutableIntState,
    private val jm: State<Int>,
    private val jy: State<Int>,
    private val cellSizeSetting: String,
    private val cellDp: Float,
    private val attMap: State<Map<Long, Set<String>>>,
    private val dates: List<String>,
    private val shape: String,
    private val markStyle: String,
    private val selectedColor: Long,
    private val gradientStyle: String,
    private val fantasyFixed: Int,
    private val fantasyMode: String,
    private val todayG: String,
    private val dayName: String,
    private val editStudent: MutableState<FreeStudentEntity?>,
    private val archiveStudentConfirm: MutableState<FreeStudentEntity?>,
    private val deleteStudentConfirm: MutableState<FreeStudentEntity?>,
    private val notes: State<List<FreeClassNoteEntity>>,
) {
    /**
     * As an operator, invoke lets the caller write content(padding). The padding goes on the root
     * Column first, so the tab row and every body sit inside the insets the caller passes.
     */
    @Composable
    operator fun invoke(padding: PaddingValues) {
        Column(Modifier.fillMaxSize().padding(padding)) {
            // The same MutableIntState drives the selected index here and is handed to
            // classDetailTabs, so one change to it moves the indicator and switches the body below
            // in the same recomposition.
            TabRow(
                selectedTabIndex = tab.intValue,
                containerColor = theme.primary,
                contentColor = Color.White,
                tabs = { classDetailTabs(tab) }
            )

            // An index other than 0, 1 or 2 leaves only the tab row on screen with no body.
            when (tab.intValue) {
                0 -> {
                    Row(Modifier.fillMaxWidth().padding(8.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                        // Month changes are delegated to viewModel. The header text reads jm and
                        // jy, so it redraws only once those states change.
                        IconButton(onClick = { viewModel.shiftMonth(-1) }) { previousMonthIcon() }
                        Text(PersianUtils.jalaliMonthName(jm.value) + " " + PersianUtils.toPersianDigits(jy.value.toString()), color = theme.primary, fontWeight = FontWeight.Bold)
                        IconButton(onClick = { viewModel.shiftMonth(1) }) { nextMonthIcon() }
                    }
                    // This check reads students.value. With no students the card is replaced by a
                    // centered gray prompt, while the month header above stays visible.
                    if (students.value.isEmpty()) {
                        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            Text("دانش‌آموز اضافه کنید", color = Color.Gray)
                        }
                    } else {
                        // The card takes all remaining space. classDetailCardContent receives the
                        // State objects rather than their values, so it reads them itself.
                        Card(modifier = Modifier.fillMaxSize().padding(horizontal = 10.dp, vertical = 4.dp), colors = CardDefaults.cardColors(containerColor = theme.cardBg)) {
                            classDetailCardContent(
                                cellSizeSetting = cellSizeSetting,
                                cellDp = cellDp,
                                students = students,
                                attMap = attMap,
                                dates = dates,
                                shape = shape,
                                markStyle = markStyle,
                                selectedColor = selectedColor,
                                gradientStyle = gradientStyle,
                                theme = theme,
                                fantasyFixed = fantasyFixed,
                                fantasyMode = fantasyMode,
                                viewModel = viewModel,
                                todayG = todayG,
                                dayName = dayName,
                                settings = settings
                            )
                        }
                    }
                }
                1 -> {
                    LazyColumn(Modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Each row is keyed by its student's id so it keeps its identity when the
                        // list changes. For example, a size of 3 yields indices 0 to 2, each keyed
                        // by that entry's id. LazyColumn rejects duplicate keys, so ids must be
                        // unique within the list.
                        items(students.value.size, key = { students.value[it].id }) { i ->
                            classStudentItem(
                                students = students.value,
                                index = i,
                                theme = theme,
                                editStudent = editStudent,
                                archiveStudentConfirm = archiveStudentConfirm,
                                deleteStudentConfirm = deleteStudentConfirm,
                                viewModel = viewModel
                            )
                        }
                    }
                }
                2 -> {
                    // If settings has no calendar_type entry, this falls back to "shamsi".
                    val calType = settings["calendar_type"] ?: "shamsi"
                    // Added notes are tied to this screen's classId, while delete and update pass
                    // the note object straight through to viewModel.
                    FreeNotesTab(
                        notes = notes.value,
                        calendarType = calType,
                        onAddNote = { t, txt -> viewModel.addNote(classId, t, txt) },
                        onDeleteNote = { viewModel.deleteNote(it) },
                        onUpdateNote = { viewModel.updateNote(it) }
                    )
                }
            }
        }
    }
}
