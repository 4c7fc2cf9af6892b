/*
 * Shows term attendance as three labelled lines from the stats map: attendance_rate goes through
 * percent, and attendance_total and present_count go through num.
 */
package com.eltenor.app.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

// Content of a ReportSection
@Composable
internal fun ColumnScope.TermAttendanceSection(
    stats: State<Map<String, Any?>>
) {
    InfoLine("نرخ حضور", percent(stats.value["attendance_rate"]))
    InfoLine("جلسات ثبت‌شده", num(stats.value["attendance_total"]))
    InfoLine("تیک حضور", num(stats.value["present_count"]))
}
