/*
 * Lists the entries under free_archived_class_names as bullet lines, or shows a dimmed placeholder
 * when there are none, recomposing whenever the stats State changes.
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
internal fun ColumnScope.FreeArchivedClassesSection(
    theme: AppThemeColors,
    stats: State<Map<String, Any?>>
) {
    val list = (stats.value["free_archived_class_names"] as? List<*>)?.map { it.toString() }.orEmpty()
    // The placeholder uses the theme text colour at 0.6 alpha, while the bullet lines keep the
    // default colour at 14sp.
    if (list.isEmpty()) Text("موردی نیست", color = theme.text.copy(alpha = 0.6f))
    else list.forEach { Text("• $it", fontSize = 14.sp) }
}
