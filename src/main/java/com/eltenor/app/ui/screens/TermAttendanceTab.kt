/*
 * The class detail's attendance tab: the week header (arrows, date range, slider), a row of day
 * names and one TermAttendanceItemContent row per student, drawn with the cell settings (calendar
 * type, shape, mark style, colours, cell size, animation mode). Weeks run Saturday to Friday from
 * the Saturday on or before the class's start date; holidays get no column. A horizontal drag past
 * the table's edge changes the week.
 */
package com.eltenor.app.ui.screens

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.eltenor.app.data.local.entity.AttendanceEntity
import com.eltenor.app.data.local.entity.ClassEntity
import com.eltenor.app.data.local.entity.StudentEntity
import com.eltenor.app.ui.theme.LocalAppTheme
import com.eltenor.app.utils.PersianUtils

import java.util.Calendar
import java.util.Locale

@Composable
internal fun TermAttendanceTab(
    cls: ClassEntity,
    students: List<StudentEntity>,
    attendanceMap: Map<Long, List<AttendanceEntity>>,
    settings: Map<String, String>,
    selectedWeek: Int,
    onSelectWeek: (Int) -> Unit,
    onToggleAttendance: (Long, Int, String, Boolean) -> Unit
) {
    val theme = LocalAppTheme.current
    val calendarType = settings["calendar_type"] ?: "shamsi"
    val cellSize = settings["cell_size"] ?: "small"
    val cellDp = cellDpFor(cellSize)
    val holidays = cls.holidays.split(",")
    val days = PersianUtils.daysOfWeek.filter { it !in holidays }
    // "all" (or no day ticked) leaves the set empty, which marks every day as a class day.
    val classDaySet = if (cls.classDays == "all") emptySet() else cls.classDays.split(",").filter { it.isNotBlank() }.toSet()
    val termStart = cls.startDate.ifBlank { cls.creationDate }.take(10)
    val weekDates = remember(termStart, selectedWeek, days) {
        val saturday = Calendar.getInstance().apply {
            termStart.split("-").mapNotNull { it.toIntOrNull() }.takeIf { it.size == 3 }?.let { set(it[0], it[1] - 1, it[2]) }
            while (get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) add(Calendar.DATE, -1)
            add(Calendar.DATE, (selectedWeek - 1) * 7)
        }
        days.map { d -> (saturday.clone() as Calendar).apply { add(Calendar.DATE, PersianUtils.daysOfWeek.indexOf(d)) } }
    }
    // Large cells don't fit seven to a row: the rows then scroll sideways together.
    val useHScroll = cellSize == "large"
    val hScroll = rememberScrollState()
    val edgeDrag = remember { mutableFloatStateOf(0f) }
    val nameColWidth = 72.dp
    val dayColWidth = (cellDp + 12).dp
    val onToggle: (StudentEntity, Int, String, Boolean) -> Unit = { s, week, day, shown ->
        ToggleAttendanceAction(false, onToggleAttendance, s, week, day, shown)()
    }
    val rowContent = TermAttendanceItemContent(
        students, attendanceMap, selectedWeek, useHScroll, hScroll, cellDp, nameColWidth, days, weekDates,
        termStart, cls, classDaySet, dayColWidth, settings["calendar_shape"] ?: "circle",
        settings["display_mode"] ?: "color", settings["mark_style"] ?: "fantasy", settingColor(settings["selected_color"]),
        settings["gradient_style"] ?: "", theme, onToggle, settings["fantasy_image"]?.toIntOrNull() ?: 0,
        settings["fantasy_mode"] ?: "fixed"
    )

    Column(Modifier.fillMaxSize()) {
        WeekNavigationHeader(cls, selectedWeek, onSelectWeek, theme, weekDates, calendarType)
        Row((if (useHScroll) Modifier.horizontalScroll(hScroll) else Modifier.fillMaxWidth()).padding(horizontal = 8.dp)) {
            Spacer(Modifier.width(nameColWidth))
            days.forEach { d ->
                Text(
                    d, fontSize = 10.sp, color = theme.textSecondary, textAlign = TextAlign.Center, maxLines = 1,
                    modifier = if (useHScroll) Modifier.width(dayColWidth) else Modifier.weight(1f)
                )
            }
        }
        LazyColumn(
            Modifier.fillMaxSize().pointerInput(selectedWeek, cls.numWeeks) {
                detectEdgeDragSwipe(selectedWeek, onSelectWeek, cls, edgeDrag, hScroll, useHScroll)
            }
        ) {
            items(students.size, key = { students[it].id }) { rowContent(this, it) }
        }
    }
}

private fun ymdOf(c: Calendar): String =
    String.format(Locale.US, "%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH))

/** Whether the day c falls before the "yyyy-MM-dd" date ymd (a blank ymd is before nothing). */
internal fun isBefore(c: Calendar, ymd: String): Boolean = ymdOf(c) < ymd.take(10)

/** Whether the day c is already past (today is not). */
internal fun isPastToday(c: Calendar): Boolean = ymdOf(c) < PersianUtils.todayGregorian()

/** The day c as PersianUtils.formatDate shows it for the calendar type. */
internal fun formatCalDate(c: Calendar, calendarType: String): String = PersianUtils.formatDate(ymdOf(c), calendarType)
