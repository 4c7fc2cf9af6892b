/*
 * Renders two read-only report screens, one for term classes and one for free-time classes, from
 * the loosely typed stats map the view model exposes. Each screen asks the view model to refresh
 * its stats once when it enters composition, then redraws from the collected state whenever that
 * map changes. Values are read by the repository's keys (the sections are the Term and Free
 * section files) and cast leniently, so a missing or mistyped entry falls back to zero, an empty
 * list, or a dash instead of failing. Shared composables give both screens the same hero card,
 * stat tiles, titled section cards and label-value rows, and three formatters turn raw numbers into
 * display text.
 */
package com.eltenor.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Archive
import androidx.compose.material.icons.filled.Class
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.School
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eltenor.app.ui.components.ElteNorTopBar
import com.eltenor.app.ui.theme.LocalAppTheme
import com.eltenor.app.ui.viewmodel.MainViewModel
import com.eltenor.app.utils.PersianUtils

/** Report of term classes, built from the view model's stats map. */
@Composable
fun TermReportScreen(viewModel: MainViewModel, onBack: () -> Unit) {
    val theme = LocalAppTheme.current
    var cachedStats by remember { mutableStateOf<Map<String, Any>>(emptyMap()) }

    // Keyed on Unit, so the refresh starts once when the screen enters composition and is not
    // repeated on recomposition; the new values arrive through the collected stats state below.
    LaunchedEffect(Unit) {
        refreshTermReport(viewModel)
    }
    // Until the refresh completes, the screen shows whatever map the view model already holds,
    // which may be empty, so every tile starts from the formatter defaults.
    val statsState = viewModel.stats.collectAsState()
    val stats by statsState

    Scaffold(topBar = { ElteNorTopBar("گزارش کلاس‌های ترمی", onBack) }, containerColor = theme.background) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            ReportHero(Icons.Default.School, "نمای کلی ترمی", "آمار کلاس‌ها، حضور و شهریه")
            // Each tile gets weight 1f, so the two tiles in a row split the width equally whatever
            // their text length.
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                MiniStat("کلاس فعال", num(stats["total_classes"]), Icons.Default.Class, Modifier.weight(1f))
                MiniStat("آرشیو", num(stats["archived_classes"]), Icons.Default.Archive, Modifier.weight(1f))
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                MiniStat("دانش‌آموز", num(stats["total_students"]), Icons.Default.People, Modifier.weight(1f))
                MiniStat("یادآور", num(stats["total_reminders"]), Icons.Default.Notifications, Modifier.weight(1f))
            }
            ReportSection("حضور و غیاب") { TermAttendanceSection(statsState) }
            ReportSection("شهریه") { TermFeeStatsSection(statsState) }
            ReportSection("کلاس‌های اخیر") { TermReportRecentClasses(theme, statsState) }
        }
    }
}

@Composable
fun FreeReportScreen(viewModel: MainViewModel, onBack: () -> Unit) {
    val theme = LocalAppTheme.current
    val statsState = viewModel.stats.collectAsState()
    val stats by statsState
    LaunchedEffect(Unit) {
        viewModel.refreshStats()
    }
    Scaffold(topBar = { ElteNorTopBar("گزارش کلاس‌های تایم آزاد", onBack) }, containerColor = theme.background) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            ReportHero(Icons.Default.Schedule, "نمای کلی تایم آزاد", "کلاس‌های روزانه، دانش‌آموزان و شهریه اختیاری")
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // This screen reads only keys with the free_ prefix from the same shared stats map
                // that the term screen uses.
                MiniStat("کلاس فعال", num(stats["free_classes"]), Icons.Default.Event, Modifier.weight(1f))
                MiniStat("دانش‌آموز فعال", num(stats["free_students"]), Icons.Default.People, Modifier.weight(1f))
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                MiniStat("کلاس آرشیو", num(stats["free_archived_classes"]), Icons.Default.Archive, Modifier.weight(1f))
                MiniStat("شاگرد آرشیو", num(stats["free_archived_students"]), Icons.Default.Person, Modifier.weight(1f))
            }
            ReportSection("شهریه") { FreeFeeStatsSection(statsState) }
            ReportSection("کلاس‌های اخیر (فعال)") { FreeRecentClassesSection(theme, statsState) }
            ReportSection("کلاس‌های آرشیو شده") { FreeArchivedClassesSection(theme, statsState) }
            ReportSection("دانش‌آموزان آرشیو شده") { FreeArchivedStudentsSection(theme, statsState) }
        }
    }
}

/**
 * Full-width header card in the theme's primary colour, with a decorative icon (null content
 * description) followed by a bold title and a subtitle drawn at 85% alpha. Start alignment follows
 * the layout direction, so in a right-to-left locale the icon sits on the right.
 */
@Composable
private fun ReportHero(icon: ImageVector, title: String, subtitle: String) {
    val theme = LocalAppTheme.current
    Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = theme.primary)) {
        Row(Modifier.padding(18.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            Icon(icon, null, tint = MaterialTheme.colorScheme.onPrimary, modifier = Modifier.size(40.dp))
            Spacer(Modifier.width(14.dp))
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(title, color = MaterialTheme.colorScheme.onPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Text(subtitle, color = MaterialTheme.colorScheme.onPrimary.copy(0.85f), fontSize = 13.sp)
            }
        }
    }
}

/**
 * Compact stat tile that stacks icon, value and label, all centred horizontally. The caller passes
 * a weighted modifier so sibling tiles share one row equally.
 */
@Composable
private fun MiniStat(label: String, value: String, icon: ImageVector, modifier: Modifier = Modifier) {
    val theme = LocalAppTheme.current
    Card(modifier = modifier, shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = theme.cardBg)) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            Icon(icon, null, tint = theme.primary)
            Text(value, color = theme.primary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            Text(label, color = theme.text.copy(0.7f), fontSize = 12.sp)
        }
    }
}

/**
 * Titled card that runs the caller's content inside a Column, so the content lambda can use
 * ColumnScope modifiers and gets 6dp spacing between its children, including after the title.
 */
@Composable
internal fun ReportSection(title: String, content: @Composable ColumnScope.() -> Unit) {
    val theme = LocalAppTheme.current
    Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = theme.cardBg)) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
            Text(title, color = theme.primary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            content()
        }
    }
}

/**
 * One label-value row; SpaceBetween pushes the label and the value to opposite edges of the card.
 */
@Composable
internal fun InfoLine(label: String, value: String) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
        Text(label, fontSize = 14.sp)
        Text(value, fontSize = 14.sp, fontWeight = FontWeight.Medium)
    }
}

/**
 * Non-numbers and null become 0, and fractions are truncated by toInt, so 3.7 shows as 3 and -2.9
 * shows as -2. The digits are then passed through PersianUtils.toPersianDigits.
 */
internal fun num(v: Any?): String = PersianUtils.toPersianDigits(((v as? Number)?.toInt() ?: 0).toString())
/**
 * Rounds to a whole number with "%.0f", so 66.6 gives "67", before the digits are converted and a
 * percent sign is appended. Missing input gives 0 plus the sign.
 */
internal fun percent(v: Any?): String = PersianUtils.toPersianDigits(String.format("%.0f", ((v as? Number)?.toDouble() ?: 0.0))) + "٪"
/**
 * Zero, negative or non-numeric amounts show a dash instead of a number; doubles are truncated by
 * toLong.
 */
internal fun money(v: Any?): String {
    val n = (v as? Number)?.toLong() ?: 0L
    // "%,d" inserts grouping separators using the default locale, so 1500000 becomes "1,500,000"
    // in an English locale before the digits are converted.
    return if (n <= 0) "—" else PersianUtils.toPersianDigits(String.format("%,d", n))
}
