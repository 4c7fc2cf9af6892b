/*
 * Lists the entries under free_recent_classes as bullet lines, or shows a dimmed placeholder when
 * there are none, recomposing whenever the stats State changes.
 */
package com.eltenor.app.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.sp
import com.eltenor.app.ui.theme.AppThemeColors

// Content of a ReportSection
@Composable
internal fun ColumnScope.FreeRecentClassesSection(
    theme: AppThemeColors,
    stats: State<Map<String, Any?>>
) {
    // A missing key or a value that is not a List gives an empty list, and every element, null
    // included, is shown via toString.
    val list = (stats.value["free_recent_classes"] as? List<*>)?.map { it.toString() }.orEmpty()
    if (list.isEmpty()) Text("موردی نیست", color = theme.text.copy(alpha = 0.6f))
    else list.forEach { Text("• $it", fontSize = 14.sp) }
}
