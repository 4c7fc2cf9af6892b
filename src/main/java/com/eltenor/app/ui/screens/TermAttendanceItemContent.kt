/*
 * Renders one student row of a weekly attendance grid as a lazy-list item. invoke picks student i
 * and reduces that student's records for the selected week to a day-to-presence map. It then draws
 * the name column and one AttendanceDayCell per entry in days, paired by index with weekDates. A
 * cell is locked when its date is before termStart, or when it is past and the class doesn't keep
 * past days active. Taps on unlocked cells call onToggle with the shown presence, and with
 * useHScroll every row from this instance scrolls with the same hScroll state.
 */
package com.eltenor.app.ui.screens

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eltenor.app.data.local.entity.AttendanceEntity
import com.eltenor.app.data.local.entity.ClassEntity
import com.eltenor.app.data.local.entity.StudentEntity
import com.eltenor.app.ui.theme.AppThemeColors
import java.util.Calendar

/**
 * days and weekDates must have the same length and order, because weekDates[dayIdx] is read for
 * each day.
 */
internal class TermAttendanceItemContent(
    private val items: List<StudentEntity>,
    private val attendanceMap: Map<Long, List<AttendanceEntity>>,
    private val selectedWeek: Int,
    private val useHScroll: Boolean,
    private val hScroll: ScrollState,
    private val cellDp: Float,
    private val nameColWidth: Dp,
    private val days: List<String>,
    private val weekDates: List<Calendar>,
    private val termStart: String,
    private val cls: ClassEntity,
    private val classDaySet: Set<String>,
    private val dayColWidth: Dp,
    private val shape: String,
    private val displayMode: String,
    private val markStyle: String,
    private val selectedColor: Color,
    private val gradientStyle: String,
    private val theme: AppThemeColors,
    private val onToggle: (StudentEntity, Int, String, Boolean) -> Unit,
    private val fantasyFixed: Int,
    private val fantasyMode: String
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val student = items[i]
        // A student with no entry in attendanceMap gets an empty list, so every day renders as
        // absent.
        val records = attendanceMap[student.id] ?: emptyList()
        // Keyed on records and selectedWeek, so the map is rebuilt only when either changes. If
        // several records share a day, associate keeps the last one.
        val presenceByDay = remember(records, selectedWeek) {
            records.filter { it.weekNumber == selectedWeek }.associate { it.dayOfWeek to it.present }
        }
        // With horizontal scroll the row sizes to its content; otherwise it fills the available
        // width.
        val rowHScrollMod = if (useHScroll) Modifier.horizontalScroll(hScroll) else Modifier.fillMaxWidth()
        // Minimum row height scales with cellDp: for example, cellDp 20 gives 40dp when scrolling
        // and 28dp otherwise.
        val rowHeightFactor = if (useHScroll) 2.0f else 1.4f
        Row(
            modifier = rowHScrollMod
                .heightIn(min = (cellDp * rowHeightFactor).dp)
                .padding(horizontal = 8.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = student.name,
                modifier = Modifier.width(nameColWidth).padding(start = 4.dp),
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 2
            )
            days.forEachIndexed { dayIdx, day ->
                val present = presenceByDay[day] == true
                val beforeTerm = isBefore(weekDates[dayIdx], termStart)
                val pastToday = isPastToday(weekDates[dayIdx])
                // Days before the term start, or already past when the class doesn't keep past days editable
                val isPastLocked = (beforeTerm || (!cls.keepPastActive && pastToday))
                // An empty classDaySet treats every day as a scheduled class day.
                val scheduledToClassDay = classDaySet.isEmpty() || classDaySet.contains(day)
                // Scrolling rows use fixed dayColWidth columns; otherwise each day takes an equal
                // share of the remaining width.
                val modifier = if (useHScroll) Modifier.width(dayColWidth) else Modifier.weight(1f)
                Box(modifier = modifier, contentAlignment = Alignment.Center) {
                    // The week, student id and day index are passed with the fantasy settings, so
                    // the chosen animation can differ per cell.
                    val resolvedAnim = pickAttendanceAnim(
                        selectedWeek, fantasyFixed, fantasyMode, student.id, dayIdx
                    )
                    AttendanceDayCell(
                        "",
                        present,
                        isPastLocked,
                        scheduledToClassDay,
                        shape,
                        displayMode,
                        markStyle,
                        selectedColor,
                        gradientStyle,
                        theme.primary,
                        cellDp,
                        resolvedAnim
                    ) {
                        // Locked cells ignore taps, so no toggle is sent for days before the term
                        // or for past days the class keeps closed.
                        if (isPastLocked) return@AttendanceDayCell
                        // onToggle receives the presence the cell shows now, as
                        // MainViewModel.toggleAttendance expects; it stores the inverse.
                        onToggle(
                            student,
                            selectedWeek,
                            day,
                            present
                        )
                    }
                }
            }
        }
        // A faint divider under each row separates students in the list.
        HorizontalDivider(
            modifier = Modifier.padding(horizontal = 8.dp),
            color = Color.LightGray.copy(alpha = 0.4f)
        )
    }
}
