/*
 * Picks a date in the Jalali calendar ("shamsi") or the Gregorian one ("miladi") with a stepper for
 * year, month and day. It takes and returns the date as Gregorian "yyyy-MM-dd".
 */
package com.eltenor.app.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import com.eltenor.app.utils.PersianUtils
import java.util.GregorianCalendar
import java.util.Locale

/**
 * Converts the starting Gregorian date into the chosen calendar once, keeps year, month and day as
 * separate remembered state while the steppers change them, and converts back to Gregorian only
 * when the user confirms.
 */
@Composable
fun AppDatePickerDialog(calendarTypeStr: String, initialDateYmd: String, onDismiss: () -> Unit, onConfirm: (String) -> Unit) {
    // Any value other than "miladi" selects Jalali, so a blank or unknown setting also shows
    // Jalali.
    val shamsi = calendarTypeStr != "miladi"
    // A blank initial date starts from today, and a part that is not a number becomes 1, so
    // "2024-xx-05" starts at year 2024, month 1, day 5.
    val start = (initialDateYmd.ifBlank { PersianUtils.todayGregorian() }).split("-").map { it.toIntOrNull() ?: 1 }
    val first = if (shamsi) PersianUtils.gregorianToJalali(start[0], start[1], start[2]) else Triple(start[0], start[1], start[2])
    // These are remembered without keys, so a later change to initialDateYmd does not reset the
    // date already shown.
    var y by remember { mutableStateOf(first.first) }
    var m by remember { mutableStateOf(first.second) }
    var d by remember { mutableStateOf(first.third) }
    // Days in the shown month: a Jalali Esfand has 30 days only when its 30th maps back to it.
    val monthDays = if (!shamsi) GregorianCalendar(y, m - 1, 1).getActualMaximum(GregorianCalendar.DAY_OF_MONTH)
        else if (m <= 6) 31 else if (m <= 11) 30
        else if (PersianUtils.jalaliToGregorian(y, 12, 30).let { PersianUtils.gregorianToJalali(it.first, it.second, it.third) }.second == 12) 30 else 29
    // Keeps the day valid after the month or year changes: stepping from Jalali month 6, day 31 to
    // month 7, which has 30 days, sets the day to 30.
    if (d > monthDays) d = monthDays
    val monthLabel = if (shamsi) PersianUtils.jalaliMonthName(m) else "$m"
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                val g = if (shamsi) PersianUtils.jalaliToGregorian(y, m, d) else Triple(y, m, d)
                onConfirm(String.format(Locale.US, "%04d-%02d-%02d", g.first, g.second, g.third))
            }) { Text("تأیید") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("انصراف") } },
        title = { Text("انتخاب تاریخ") },
        text = {
            Column {
                // The year has no lower or upper bound.
                DateStepper("سال", if (shamsi) PersianUtils.toPersianDigits("$y") else "$y", { y-- }, { y++ })
                // The month wraps and carries into the year: month 12 plus one gives month 1 of
                // the next year, and month 1 minus one gives month 12 of the previous year.
                DateStepper("ماه", monthLabel,
                    { if (m == 1) { m = 12; y-- } else m-- },
                    { if (m == 12) { m = 1; y++ } else m++ })
                // The day wraps inside the shown month: day 1 minus one gives monthDays, and the
                // last day plus one gives 1.
                DateStepper("روز", if (shamsi) PersianUtils.toPersianDigits("$d") else "$d",
                    { d = if (d == 1) monthDays else d - 1 }, { d = if (d == monthDays) 1 else d + 1 })
            }
        }
    )
}

/**
 * One labelled row whose value sits between a previous button and a next button.
 */
@Composable
private fun DateStepper(label: String, value: String, onPrevious: () -> Unit, onNext: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(label)
        TextButton(onClick = onPrevious) { Text("−") }
        Text(value)
        TextButton(onClick = onNext) { Text("+") }
    }
}
