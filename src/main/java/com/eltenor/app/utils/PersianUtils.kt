/*
 * Date and digit helpers for the app. Dates are stored as Gregorian "yyyy-MM-dd" and times as
 * "yyyy-MM-dd HH:mm"; they are shown in the Jalali (shamsi) or Gregorian (miladi) calendar. The
 * Gregorian↔Jalali conversion is the arithmetic one over the 33-year cycle. Weekdays are Persian
 * names, Saturday first.
 */
package com.eltenor.app.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale

object PersianUtils {

    /** Saturday first, spelled with the zero-width non-joiner where Persian has one. */
    val daysOfWeek = listOf("شنبه", "یکشنبه", "دوشنبه", "سه\u200cشنبه", "چهارشنبه", "پنج\u200cشنبه", "جمعه")

    private val monthNames = listOf(
        "فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
        "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"
    )

    fun jalaliMonthName(jm: Int): String = monthNames.getOrElse(jm - 1) { "" }

    fun toPersianDigits(s: String): String =
        s.map { if (it in '0'..'9') '۰' + (it - '0') else it }.joinToString("")

    private fun format(pattern: String, cal: Calendar): String =
        SimpleDateFormat(pattern, Locale.US).format(cal.time)

    fun nowDateTime(): String = format("yyyy-MM-dd HH:mm", Calendar.getInstance())
    fun todayGregorian(): String = format("yyyy-MM-dd", Calendar.getInstance())
    fun yesterdayGregorian(): String =
        format("yyyy-MM-dd", Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -1) })

    private fun ymd(y: Int, m: Int, d: Int) = String.format(Locale.US, "%04d-%02d-%02d", y, m, d)

    /** "yyyy-MM-dd" → (y, m, d), or null when the text is no such date. */
    private fun parse(date: String): Triple<Int, Int, Int>? {
        val p = date.trim().take(10).split("-").map { it.toIntOrNull() ?: return null }
        if (p.size != 3 || p[1] !in 1..12 || p[2] !in 1..31) return null
        return Triple(p[0], p[1], p[2])
    }

    fun gregorianToJalali(gy: Int, gm: Int, gd: Int): Triple<Int, Int, Int> {
        val gdm = intArrayOf(0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334)
        val gy2 = if (gm > 2) gy + 1 else gy
        var days = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + gdm[gm - 1]
        var jy = -1595 + 33 * (days / 12053)
        days %= 12053
        jy += 4 * (days / 1461)
        days %= 1461
        if (days > 365) {
            jy += (days - 1) / 365
            days = (days - 1) % 365
        }
        val jm = if (days < 186) 1 + days / 31 else 7 + (days - 186) / 30
        val jd = 1 + if (days < 186) days % 31 else (days - 186) % 30
        return Triple(jy, jm, jd)
    }

    fun jalaliToGregorian(jy: Int, jm: Int, jd: Int): Triple<Int, Int, Int> {
        val jy2 = jy + 1595
        var days = -355668 + 365 * jy2 + (jy2 / 33) * 8 + ((jy2 % 33) + 3) / 4 + jd +
            if (jm < 7) (jm - 1) * 31 else (jm - 7) * 30 + 186
        var gy = 400 * (days / 146097)
        days %= 146097
        if (days > 36524) {
            days--
            gy += 100 * (days / 36524)
            days %= 36524
            if (days >= 365) days++
        }
        gy += 4 * (days / 1461)
        days %= 1461
        if (days > 365) {
            gy += (days - 1) / 365
            days = (days - 1) % 365
        }
        var gd = days + 1
        val leap = (gy % 4 == 0 && gy % 100 != 0) || gy % 400 == 0
        val monthDays = intArrayOf(31, if (leap) 29 else 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31)
        var gm = 0
        while (gm < 12 && gd > monthDays[gm]) {
            gd -= monthDays[gm]
            gm++
        }
        return Triple(gy, gm + 1, gd)
    }

    private fun calendarOf(y: Int, m: Int, d: Int): Calendar = GregorianCalendar(y, m - 1, d)

    /** Index in daysOfWeek (Saturday 0 … Friday 6). */
    private fun weekdayIndex(cal: Calendar): Int = cal.get(Calendar.DAY_OF_WEEK) % 7

    fun currentJalaliYearMonth(): Pair<Int, Int> {
        val c = Calendar.getInstance()
        val (jy, jm, _) = gregorianToJalali(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH))
        return jy to jm
    }

    /** Moves by delta months, across year ends in either direction: (1403, 12) + 1 is (1404, 1). */
    fun shiftJalaliMonth(jy: Int, jm: Int, delta: Int): Pair<Int, Int> {
        val total = jy * 12 + (jm - 1) + delta
        return Math.floorDiv(total, 12) to Math.floorMod(total, 12) + 1
    }

    /** The Gregorian dates ("yyyy-MM-dd") in Jalali month jy/jm that fall on the weekday, ascending. */
    fun datesOfWeekdayInJalaliMonth(jy: Int, jm: Int, dayOfWeek: String): List<String> {
        val idx = daysOfWeek.indexOf(dayOfWeek)
        if (idx < 0) return emptyList()
        val (gy, gm, gd) = jalaliToGregorian(jy, jm, 1)
        val cal = calendarOf(gy, gm, gd)
        val out = mutableListOf<String>()
        while (true) {
            val (_, m, _) = gregorianToJalali(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH))
            if (m != jm) break
            if (weekdayIndex(cal) == idx) out += format("yyyy-MM-dd", cal)
            cal.add(Calendar.DAY_OF_MONTH, 1)
        }
        return out
    }

    /**
     * The dates of the weekday from weeksBack weeks before its date in the current week (weeks
     * start on Saturday) to weeksForward weeks after it, ascending.
     */
    fun generateWeekdayDates(dayOfWeek: String, weeksBack: Int, weeksForward: Int): List<String> {
        val idx = daysOfWeek.indexOf(dayOfWeek)
        if (idx < 0) return emptyList()
        val cal = Calendar.getInstance()
        cal.add(Calendar.DAY_OF_MONTH, idx - weekdayIndex(cal) - 7 * weeksBack)
        return (0..weeksBack + weeksForward).map {
            format("yyyy-MM-dd", cal).also { cal.add(Calendar.DAY_OF_MONTH, 7) }
        }
    }

    /** "yyyy-MM-dd" as "1403/01/01" in Persian digits (shamsi) or "2024/03/20" (miladi). */
    fun formatDate(date: String, calendarType: String): String {
        val (y, m, d) = parse(date) ?: return date
        if (calendarType == "miladi") return ymd(y, m, d).replace('-', '/')
        val (jy, jm, jd) = gregorianToJalali(y, m, d)
        return toPersianDigits(ymd(jy, jm, jd).replace('-', '/'))
    }

    /** "yyyy-MM-dd" as "۱ فروردین ۱۴۰۳" (shamsi) or "20 Mar 2024" (miladi). */
    fun formatDateLabel(date: String, calendarType: String): String {
        val (y, m, d) = parse(date) ?: return date
        if (calendarType == "miladi") return format("d MMM yyyy", calendarOf(y, m, d))
        val (jy, jm, jd) = gregorianToJalali(y, m, d)
        return toPersianDigits("$jd") + " " + jalaliMonthName(jm) + " " + toPersianDigits("$jy")
    }
}
