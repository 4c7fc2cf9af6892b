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
internal class FreeTimeClassesContent(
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
    @OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)
    @Composable
    operator fun invoke(pad: PaddingValues) {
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
                    // The card body reads the entity's own fields (name, day, creation date, notes).
                    FreeClassCardContent(c, theme, editClass, archiveConfirm, deleteConfirm)(this)
                }
            }
        }
    }
}
