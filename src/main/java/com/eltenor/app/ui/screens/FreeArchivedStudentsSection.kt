/*
 * Lists the entries under free_archived_student_names as bullet lines, or shows a dimmed
 * placeholder when there are none, recomposing whenever the stats State changes.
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
internal fun ColumnScope.FreeArchivedStudentsSection(
    theme: AppThemeColors,
    stats: State<Map<String, Any?>>
) {
    // An absent key, a non-list value or an empty list all lead to the placeholder, and elements
    // are stringified with toString.
    val list = (stats.value["free_archived_student_names"] as? List<*>)?.map { it.toString() }.orEmpty()
    if (list.isEmpty()) Text("موردی نیست", color = theme.text.copy(alpha = 0.6f))
    else list.forEach { Text("• $it", fontSize = 14.sp) }
}
