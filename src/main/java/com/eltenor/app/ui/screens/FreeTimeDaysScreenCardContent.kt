/*
 * Shows the fixed intro paragraph of the free-time days screen as 13 sp text in theme.text, padded
 * 12 dp on every side.
 */
package com.eltenor.app.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class FreeTimeDaysScreenCardContent(
    private val theme: com.eltenor.app.ui.theme.AppThemeColors
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Text(
            text = "در این بخش می‌توانید بدون محدودیت زمانی در تقویم، حتی هفته‌های گذشته، برای هر روز هفته به‌صورت اختصاصی کلاس بسازید. تقویم برای راحتی کار نسبت به همان روز تنظیم می‌شود و به هفته‌های قبل و بعد دسترسی دارید.",
            modifier = Modifier.padding(12.dp),
            color = theme.text,
            fontSize = 13.sp
        )
    }
}
