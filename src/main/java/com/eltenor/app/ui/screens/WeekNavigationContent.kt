/*
 * Draws a week picker for a class: previous and next arrow buttons around a "week N of M" label
 * and the date range of that week, plus a slider when there is more than one week. The header
 * builds the arrow row and then the slider. Both controls report a new week only through
 * onWeekChange, always within 1..numWeeks, so the caller owns selectedWeek and must pass the
 * updated value back in. weekDates must not be empty, because its first and last entries are read
 * for the date range.
 */
package com.eltenor.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.eltenor.app.data.local.entity.ClassEntity
import com.eltenor.app.ui.theme.AppThemeColors
import com.eltenor.app.utils.PersianUtils

import java.util.Calendar
import kotlin.math.roundToInt

@Composable
internal fun WeekNavigationHeader(
    cls: ClassEntity,
    selectedWeek: Int,
    onWeekChange: (Int) -> Unit,
    theme: AppThemeColors,
    weekDates: List<Calendar>,
    calendarType: String
) {
    WeekNavigationContent(cls, selectedWeek, theme, onWeekChange, weekDates, calendarType)
    // The slider appears only when there are at least two weeks to choose between.
    if (cls.numWeeks > 1) {
        // steps counts the stops between the two ends, so numWeeks - 2 gives one stop per week;
        // with 10 weeks, 8 steps give stops at 1 through 10. The dragged float is rounded and
        // clamped before it is reported.
        Slider(
            value = selectedWeek.toFloat(),
            onValueChange = { onWeekChange(it.roundToInt().coerceIn(1, cls.numWeeks)) },
            modifier = Modifier.padding(horizontal = 16.dp),
            valueRange = 1f..cls.numWeeks.toFloat(),
            steps = (cls.numWeeks - 2).coerceAtLeast(0),
            colors = SliderDefaults.colors(thumbColor = theme.primary, activeTrackColor = theme.primary)
        )
    }
}

@Composable
private fun WeekNavigationContent(
    cls: ClassEntity,
    selectedWeek: Int,
    theme: AppThemeColors,
    onWeekChange: (Int) -> Unit,
    weekDates: List<Calendar>,
    calendarType: String
) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 6.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        // Goes back one week. The button is disabled on week 1, and the click also rechecks the
        // bound, so it never reports week 0.
        IconButton(
            onClick = { if (selectedWeek > 1) onWeekChange(selectedWeek - 1) },
            enabled = selectedWeek > 1
        ) { Icon(Icons.Default.ChevronRight, null, modifier = Modifier.size(28.dp).padding(2.dp)) }
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // Both numbers pass through PersianUtils.toPersianDigits before they are shown.
            Text(
                "هفته ${PersianUtils.toPersianDigits("$selectedWeek")} از ${PersianUtils.toPersianDigits("${cls.numWeeks}")}",
                fontWeight = FontWeight.Bold, color = theme.primary, fontSize = 16.sp
            )
            // The range runs from the first to the last entry of weekDates, each formatted for
            // calendarType by formatCalDate.
            Text(
                "${formatCalDate(weekDates.first(), calendarType)}  تا  ${formatCalDate(weekDates.last(), calendarType)}",
                fontSize = 12.sp, color = theme.text.copy(alpha = 0.6f)
            )
        }
        // Goes forward one week. The button is disabled on the last week, and the click rechecks
        // that selectedWeek is below numWeeks.
        IconButton(
            onClick = { if (selectedWeek < cls.numWeeks) onWeekChange(selectedWeek + 1) },
            enabled = selectedWeek < cls.numWeeks
        ) { Icon(Icons.Default.ChevronLeft, null, modifier = Modifier.size(28.dp).padding(2.dp)) }
    }
}
