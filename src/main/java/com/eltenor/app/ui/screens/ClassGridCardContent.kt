/*
 * Draws the body of one class card as a composable lambda that receives the card's column scope.
 * The instance holds the class record, the theme colours and three callbacks. The row splits into
 * a text column weighted 2 and a button column weighted 1. Each button hands its tap straight to
 * the matching callback that the card's owner supplied.
 */
package com.eltenor.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Archive
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.School
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.eltenor.app.data.local.entity.ClassEntity
import com.eltenor.app.ui.theme.AppColors
import com.eltenor.app.ui.theme.AppThemeColors
import com.eltenor.app.utils.PersianUtils

/** Card content: icon, name, schedule, weeks, creation date and action buttons. */
internal class ClassGridCardContent(
    private val theme: AppThemeColors,
    private val cls: ClassEntity,
    private val calendarType: String,
    private val onEdit: () -> Unit,
    private val onArchive: () -> Unit,
    private val onDelete: () -> Unit
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(cardInnerColumn: ColumnScope) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // With weights 2 and 1, this column gets two thirds of the row width left after the
            // 10dp padding, and the buttons get the remaining third.
            Column(
                modifier = Modifier.weight(2f),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.Top
            ) {
                Icon(
                    Icons.Default.School,
                    contentDescription = null,
                    tint = theme.primary,
                    modifier = Modifier.size(20.dp)
                )
                Spacer(Modifier.height(4.dp))
                // Long names stop at two lines and end in an ellipsis, so the card height stays
                // bounded.
                Text(
                    cls.name,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
                // Shows the day and start time, separated by two spaces, with the times as stored.
                // The end time is added after an en dash only when it is not blank. For example,
                // end "" gives "<day>  <start>" and end "10:00" gives "<day>  <start>–10:00".
                Text(
                    "${cls.day}  ${cls.startTime}${if (cls.endTime.isNotBlank()) "–${cls.endTime}" else ""}",
                    fontSize = 11.sp,
                    color = Color.Gray
                )
                // The week count is converted to Persian digits before the fixed label is added.
                Text(
                    "${PersianUtils.toPersianDigits(cls.numWeeks.toString())} هفته",
                    fontSize = 11.sp,
                    color = Color.Gray
                )
                // The first ten characters go to formatDateLabel with the chosen calendar. If the
                // value is longer, the text from index 11 onward (skipping the separator at index
                // 10) is added after a space in Persian digits. A value shaped "YYYY-MM-DD HH:MM"
                // gives the label plus " HH:MM". A value of ten characters or fewer gives the
                // label alone.
                Text(
                    "${PersianUtils.formatDateLabel(cls.creationDate.take(10), calendarType)}${if (cls.creationDate.length > 10) " ${PersianUtils.toPersianDigits(cls.creationDate.substring(11))}" else ""}",
                    fontSize = 10.sp,
                    color = theme.primary.copy(alpha = 0.8f)
                )
            }
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(0.dp)
            ) {
                // All three buttons are 32dp and spaced 0dp apart, so the stack is 96dp tall.
                IconButton(
                    onClick = onEdit,
                    modifier = Modifier.size(32.dp)
                ) {
                    EditClassIcon(theme)
                }
                IconButton(
                    onClick = onArchive,
                    modifier = Modifier.size(32.dp)
                ) {
                    ArchiveClassIcon(theme)
                }
                IconButton(
                    onClick = onDelete,
                    modifier = Modifier.size(32.dp)
                ) {
                    DeleteClassIcon()
                }
            }
        }
    }
}

// The card's action icons.
@Composable
private fun EditClassIcon(theme: AppThemeColors) = Icon(Icons.Default.Edit, contentDescription = "ویرایش", tint = theme.primary)

@Composable
private fun ArchiveClassIcon(theme: AppThemeColors) = Icon(Icons.Default.Archive, contentDescription = "آرشیو", tint = theme.secondary)

@Composable
private fun DeleteClassIcon() = Icon(Icons.Default.Delete, contentDescription = "حذف", tint = AppColors.StatusRed)
