/*
 * Checks PersianUtils with fixed Gregorian and Jalali pairs. It covers conversion both ways,
 * formatting per calendar type with Persian digits, month shifting and lists of weekday dates.
 * Only the last test depends on the clock. It computes its expected offset from today's weekday,
 * not from a fixed date.
 */
package com.eltenor.app.utils

import org.junit.Assert.assertEquals
import org.junit.Test

class PersianUtilsTest {
    @Test
    fun convertsKnownDatesBothWays() {
        // 1 Farvardin 1403 falls on 2024-03-20, and a year later the same Gregorian day is still
        // 1403/12/30, so 1403 has a 30th Esfand.
        assertEquals(Triple(1403, 1, 1), PersianUtils.gregorianToJalali(2024, 3, 20))
        assertEquals(Triple(1403, 12, 30), PersianUtils.gregorianToJalali(2025, 3, 20))
        assertEquals(Triple(1404, 1, 1), PersianUtils.gregorianToJalali(2025, 3, 21))
        assertEquals(Triple(2024, 3, 20), PersianUtils.jalaliToGregorian(1403, 1, 1))
        assertEquals(Triple(2025, 3, 20), PersianUtils.jalaliToGregorian(1403, 12, 30))
        // The Gregorian leap day 2000-02-29 must come back from a Jalali date.
        assertEquals(Triple(2000, 2, 29), PersianUtils.jalaliToGregorian(1378, 12, 10))
    }

    @Test
    fun formatsPerCalendarType() {
        assertEquals("۱۴۰۳/۰۱/۰۱", PersianUtils.formatDate("2024-03-20", "shamsi"))
        assertEquals("2024/03/20", PersianUtils.formatDate("2024-03-20", "miladi"))
        assertEquals("۱ فروردین ۱۴۰۳", PersianUtils.formatDateLabel("2024-03-20", "shamsi"))
        // An empty date string gives an empty label, not an exception.
        assertEquals("", PersianUtils.formatDateLabel("", "shamsi"))
        assertEquals("۱۲:۳۰", PersianUtils.toPersianDigits("12:30"))
    }

    @Test
    fun shiftsMonthsAcrossYearEnds() {
        // Month 12 plus one rolls to month 1 of the next year; month 1 minus one rolls back to 12.
        assertEquals(1404 to 1, PersianUtils.shiftJalaliMonth(1403, 12, 1))
        assertEquals(1402 to 12, PersianUtils.shiftJalaliMonth(1403, 1, -1))
        assertEquals(1403 to 7, PersianUtils.shiftJalaliMonth(1403, 6, 1))
    }

    @Test
    fun listsTheWeekdayDatesOfAJalaliMonth() {
        // Esfand 1403 runs from 2025-02-19 to 2025-03-20; its Saturdays:
        assertEquals(listOf("2025-02-22", "2025-03-01", "2025-03-08", "2025-03-15"),
            PersianUtils.datesOfWeekdayInJalaliMonth(1403, 12, "شنبه"))
        // Thursday 2025-03-20 is the leap day 1403/12/30.
        assertEquals("2025-03-20", PersianUtils.datesOfWeekdayInJalaliMonth(1403, 12, "پنج\u200cشنبه").last())
    }

    @Test
    fun generatesAWindowOfWeekdayDates() {
        // Six earlier Mondays, this week's, and two later give nine dates.
        val dates = PersianUtils.generateWeekdayDates("دوشنبه", 6, 2)
        assertEquals(9, dates.size)
        val fmt = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US)
        val cals = dates.map { java.util.Calendar.getInstance().apply { time = fmt.parse(it)!! } }
        cals.forEach { assertEquals(java.util.Calendar.MONDAY, it.get(java.util.Calendar.DAY_OF_WEEK)) }
        // The seventh date is this (Saturday-first) week's Monday.
        val days = (cals[6].timeInMillis - fmt.parse(PersianUtils.todayGregorian())!!.time) / 86_400_000.0
        // DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7, so taking it mod 7 counts days since
        // Saturday. On a Wednesday (4) this week's Monday is 2 − 4 = −2 days away.
        val sinceSaturday = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK) % 7
        // Rounding absorbs an hour gained or lost to daylight saving between the two dates.
        assertEquals(2.0 - sinceSaturday, Math.round(days).toDouble(), 0.0)
    }
}
