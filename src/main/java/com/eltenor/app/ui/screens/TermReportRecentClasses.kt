/*
 * Renders the stats map's recent_classes entry as one bulleted Text per item, or a dimmed
 * placeholder when the list is empty.
 */
package com.eltenor.app.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.sp

import com.eltenor.app.ui.theme.AppThemeColors

@Composable
internal fun ColumnScope.TermReportRecentClasses(theme: AppThemeColors, stats: State<Map<String, Any>>) {
    // A missing key or a non-list value falls back to an empty list, and each item is turned into
    // text with toString.
    val recentClasses = (stats.value["recent_classes"] as? List<*>)?.map { it.toString() } ?: emptyList()
    if (recentClasses.isEmpty()) {
        Text("موردی نیست", color = theme.text.copy(alpha = 0.6f))
    } else {
        recentClasses.forEach { cls ->
            Text("• $cls", fontSize = 14.sp)
        }
    }
}
