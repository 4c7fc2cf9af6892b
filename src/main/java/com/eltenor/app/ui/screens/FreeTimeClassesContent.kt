/*
 * Renders one day's free-time classes as a two-column grid of cards, or a centered gray message
 * naming the day when the list is empty. The class holds state objects passed in by its caller and
 * is called like a composable, with the surrounding scaffold padding. It reads classes.value
 * during composition, so a new list redraws the grid. It edits nothing itself: a tap sends the
 * class id to onOpenClass, and a long press or any of the three buttons only stores the tapped
 * entity in menuClass, editClass, archiveConfirm or deleteConfirm, so the caller can show a menu,
 * editor or confirmation once that holder is non-null.
 */
package com.eltenor.app.ui.screens

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.eltenor.app.data.local.entity.FreeClassEntity
import com.eltenor.app.ui.theme.AppThemeColors

/**
 * The four MutableState holders are shared with the caller. This class only ever assigns a class
 * to them and never sets them back to null, so whoever reads them must clear them to dismiss what
 * they open.
 */
private class FreeTimeClassesContent(
    private val classes: State<List<FreeClassEntity>>,
    private val onOpenClass: (Long) -> Unit,
    private val theme: AppThemeColors,
    private val day: String,
    private val menuClass: MutableState<FreeClassEntity?>,
    private val editClass: MutableState<FreeClassEntity?>,
    private val archiveConfirm: MutableState<FreeClassEntity?>,
    private val deleteConfirm: MutableState<FreeClassEntity?>,
) {
    /**
     * The caller's pad is applied first, and then the grid adds its own 10 dp inset, so cards sit
     * 10 dp inside the area the caller leaves free.
     */
    @Composable
    operator fun invoke(pad: PaddingValues) = run {
        // With an empty list no grid is built at all, and day is inserted into the placeholder
        // text.
        if (classes.value.isEmpty()) Box(
            Modifier
                .fillMaxSize()
                .padding(pad), contentAlignment = Alignment.Center
        ) {
            // The message is gray so it reads as a hint rather than as content.
            Text(
                "هنوز کلاسی برای $day نیست — با + اضافه کنید",
                color = Color.Gray
            )
        } else LazyVerticalGrid(
            GridCells.Fixed(2),
            Modifier
                .fillMaxSize()
                .padding(pad)
                .padding(10.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Items are keyed by entity id, so Compose keeps each card tied to its class when the
            // list changes or reorders. Ids must be unique within the list, because
            // LazyVerticalGrid rejects duplicate keys.
            items(
                classes.value,
                key = { it.id }) { c ->
                Card(
                    Modifier
                        .fillMaxWidth()
                        // a long press opens the class menu
                        .combinedClickable(
                            onLongClick = { menuClass.value = c },
                            onClick = { onOpenClass(c.id) }),
                    colors = CardDefaults.cardColors(containerColor = theme.cardBg)
                ) {
                    Column(Modifier.padding(10.dp)) {
                        // The name and owner are clipped to one line with an ellipsis, so long
                        // values never make a card taller.
                        Text(
                            c.name,
                            color = theme.textPrimary,
                            fontWeight = FontWeight.Bold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                        Text(
                            c.owner,
                            color = theme.textSecondary,
                            fontSize = 11.sp,
                            modifier = Modifier.padding(top = 2.dp),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                        // The location takes weight(1f), so it shrinks and ellipsizes first while
                        // the class code label keeps its full width at the end of the row.
                        Row(Modifier.padding(top = 6.dp)) {
                            Text(
                                c.location,
                                color = theme.primary,
                                fontSize = 12.sp,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                modifier = Modifier.weight(1f)
                            )
                            Text(
                                "کد ${c.classCode}",
                                color = theme.textSecondary,
                                fontSize = 11.sp
                            )
                        }
                        Row(
                            Modifier.padding(top = 6.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The start time sits on a chip tinted with primary at 12% alpha. The
                            // end time follows as plain text after a dash, 4 dp away.
                            Surface(
                                color = theme.primary.copy(alpha = 0.12f),
                                shape = RoundedCornerShape(6.dp)
                            ) {
                                Text(
                                    c.startTime,
                                    color = theme.primary,
                                    fontSize = 11.sp,
                                    modifier = Modifier.padding(horizontal = 6.dp, vertical = 1.dp)
                                )
                            }
                            Text(
                                " – ${c.endTime}",
                                color = theme.textSecondary,
                                fontSize = 11.sp,
                                modifier = Modifier.padding(start = 4.dp)
                            )
                            // The weighted spacer pushes the three buttons to the end of the row.
                            // Their horizontal padding is cut to 6 dp so they fit inside a
                            // half-width card.
                            Spacer(Modifier.weight(1f))
                            // Editing only stores c. Archiving and deleting also just fill a
                            // confirm holder, so nothing is removed until the caller acts on that
                            // confirmation.
                            TextButton(
                                onClick = { editClass.value = c },
                                contentPadding = PaddingValues(horizontal = 6.dp)
                            ) {
                                Text(
                                    "ویرایش",
                                    color = theme.primary,
                                    fontSize = 11.sp
                                )
                            }
                            TextButton(
                                onClick = { archiveConfirm.value = c },
                                contentPadding = PaddingValues(horizontal = 6.dp)
                            ) {
                                Text(
                                    "آرشیو",
                                    color = theme.error,
                                    fontSize = 11.sp
                                )
                            }
                            TextButton(
                                onClick = { deleteConfirm.value = c },
                                contentPadding = PaddingValues(horizontal = 6.dp)
                            ) {
                                Text(
                                    "حذف",
                                    color = theme.error,
                                    fontSize = 11.sp
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
