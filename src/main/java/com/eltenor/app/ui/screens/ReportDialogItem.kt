/*
 * Draws one student report as a full-width themed card. It shows the student's name, the
 * attendance count and, when present, the finished count and finish date. Counts are converted to
 * Persian digits through PersianUtils, and the date is formatted according to calendarType.
 */
package com.eltenor.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.eltenor.app.data.repository.StudentReport
import com.eltenor.app.ui.theme.AppThemeColors
import com.eltenor.app.utils.PersianUtils

internal class ReportDialogItem(
    private val reportData: List<StudentReport>,
    private val theme: AppThemeColors,
    private val calendarType: String
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val report = reportData[index]
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = theme.cardBg)
        ) {
            Column(modifier = Modifier.padding(10.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(report.student.name, fontWeight = FontWeight.Bold)
                // The attendance line is always shown, even when presentCount is zero; a count of
                // 3 is rendered with the Persian digit for three inside the label.
                Text("حضور: ${PersianUtils.toPersianDigits(report.presentCount.toString())} جلسه", color = Color(0xFF4CAF50), fontSize = 13.sp)
                // The finished line appears only for a positive count, so a zero count hides it
                // entirely.
                if (report.finishedCount > 0) {
                    Text("اتمام: ${PersianUtils.toPersianDigits(report.finishedCount.toString())}", color = Color(0xFFFF9800), fontSize = 13.sp)
                }
                report.student.finishedDate?.let {
                    Text("کلاس تمام\u200cشده از ${PersianUtils.formatDate(it, calendarType)}", color = Color.Gray, fontSize = 11.sp)
                }
            }
        }
    }
}
