/*
 * Renders the body of the add chooser as two full-width tappable cards that switch dialog flags
 * owned by the caller. The class holds no state of its own: each card's click writes false to
 * showAddChoice and true to either showAddClass or showAddStudentDirect. Only one target flag is
 * raised per click, so the chooser and one dialog never end up open together from this code. The
 * dialogs appear only where the caller reads these flags.
 */
package com.eltenor.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class AddChoiceContent(
    private val theme: com.eltenor.app.ui.theme.AppThemeColors,
    private val showAddChoice: androidx.compose.runtime.MutableState<Boolean>,
    private val showAddClass: androidx.compose.runtime.MutableState<Boolean>,
    private val showAddStudentDirect: androidx.compose.runtime.MutableState<Boolean>
) {
    // Each choice closes the chooser and opens the matching dialog.
    @Composable
    operator fun invoke() {
        // The column puts a 12 dp vertical gap between the two cards.
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // The class option changes both flags in one click handler, so the next recomposition
            // sees the chooser closed and the class dialog raised together. Its 0.12 alpha tint is
            // stronger than the second card's.
            Card(
                onClick = { showAddChoice.value = false
                    showAddClass.value = true },
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = theme.primary.copy(alpha = 0.12f))
            ) {
                // The icon, a 10 dp spacer and a two-line text column are centred vertically. The
                // icon has a null content description, so its meaning is carried by the text.
                Row(modifier = Modifier.padding(12.dp), verticalAlignment = androidx.compose.ui.Alignment.CenterVertically) {
                    Icon(Icons.Filled.MenuBook, null, tint = theme.primary)
                    Spacer(Modifier.width(10.dp))
                    Column {
                        // The title is bold in theme.text, with a 12 sp subtitle in theme.subText
                        // beneath it.
                        Text("ایجاد کلاس درس جدید", color = theme.text, fontWeight = FontWeight.Bold)
                        Text("ساخت یک کلاس جدید برای تقویم", color = theme.subText, fontSize = 12.sp)
                    }
                }
            }
            // The student option mirrors the first card but raises showAddStudentDirect and uses a
            // lighter 0.08 alpha tint.
            Card(
                onClick = { showAddChoice.value = false
                    showAddStudentDirect.value = true },
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = theme.primary.copy(alpha = 0.08f))
            ) {
                Row(modifier = Modifier.padding(12.dp), verticalAlignment = androidx.compose.ui.Alignment.CenterVertically) {
                    Icon(Icons.Filled.PersonAdd, null, tint = theme.primary)
                    Spacer(Modifier.width(10.dp))
                    Column {
                        Text("افزودن جوان / دانش‌آموز (مستقیم)", color = theme.text, fontWeight = FontWeight.Bold)
                        Text("یک دانش‌آموز جدید اضافه کنید (با امکان انتخاب پایه)", color = theme.subText, fontSize = 12.sp)
                    }
                }
            }
        }
    }
}
