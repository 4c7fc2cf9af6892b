/*
 * Draws one folder as a clickable card showing a folder icon, the name on a single line, the note
 * count and, when present, the creation time formatted through PersianUtils for the given calendar
 * type. The caller supplies the note count and the folder's color, which tints the icon over a light
 * card of the same hue. The card only displays them and forwards taps to onClick and long presses
 * to onLongClick.
 */
package com.eltenor.app.ui.screens

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eltenor.app.data.local.entity.NoteFolderEntity
import com.eltenor.app.ui.theme.AppThemeColors
import com.eltenor.app.utils.PersianUtils

@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun FolderCard(folder: NoteFolderEntity, noteCount: Int, theme: AppThemeColors, calendarType: String, bg: Color, onClick: () -> Unit, onLongClick: () -> Unit) {
    Card(Modifier.combinedClickable(onClick = onClick, onLongClick = onLongClick), shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(bg.copy(alpha = 0.15f))) {
        Column(Modifier.padding(12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Icon(Icons.Default.Folder, null, Modifier.size(34.dp), tint = bg)
            Text(folder.name, fontSize = 13.sp, fontWeight = FontWeight.Bold, maxLines = 1)
            Text("${noteCount} یادداشت", fontSize = 11.sp, color = Color.Gray)
            // تاریخ ایجاد پوشه: ده نویسهٔ اول تاریخ و در صورت وجود، ساعت و دقیقه.
            if (folder.createdAt.isNotBlank()) {
                // Only the first ten characters go to formatDate. When the string is longer,
                // drop(11) skips the separator at index 10 and take(5) keeps the next five
                // characters, so a value shaped like yyyy-MM-ddTHH:mm:ss gets HH:mm appended after
                // a space.
                val d = PersianUtils.formatDate(folder.createdAt.take(10), calendarType) +
                    if (folder.createdAt.length > 10) " " + folder.createdAt.drop(11).take(5) else ""
                Text(d, fontSize = 10.sp, color = Color.Gray)
            }
        }
    }
}
