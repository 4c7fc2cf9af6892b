/*
 * Shows a list of class entities as a screen body: a centered hint when the list is empty,
 * otherwise a two-column lazy grid of cards in the order given. A tap on a card passes the class
 * id to onClassClick. Long-press, edit, archive and delete only write that card's entity into one
 * of four caller-owned MutableState holders, and whatever reads those holders reacts.
 */
package com.eltenor.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Writing a non-null entity into a holder is the only signal sent for those actions, and this
 * class never clears them.
 */
private class ClassesScreenContent(
    private val sorted: List<com.eltenor.app.data.local.entity.ClassEntity>,
    private val calendarType: String,
    private val onClassClick: (Long) -> Unit,
    private val menuClass: MutableState<com.eltenor.app.data.local.entity.ClassEntity?>,
    private val editClass: MutableState<com.eltenor.app.data.local.entity.ClassEntity?>,
    private val archiveConfirm: MutableState<com.eltenor.app.data.local.entity.ClassEntity?>,
    private val deleteConfirm: MutableState<com.eltenor.app.data.local.entity.ClassEntity?>,
) {
    @Composable
    operator fun invoke(padding: PaddingValues) {
        if (sorted.isEmpty()) {
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                Text("هنوز کلاسی نیست — با + اضافه کنید", color = Color.Gray)
            }
        } else {
            // The scaffold padding comes first, then a further 10dp inset, with 10dp gaps between
            // cells.
            LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                modifier = Modifier.fillMaxSize().padding(padding).padding(10.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Keying by id keeps each card's Compose state tied to its class across reorders.
                // Duplicate ids in sorted make the lazy grid throw, because keys must be unique.
                items(sorted, key = { it.id }) { classEntity ->
                    ClassGridCard(
                        entity = classEntity,
                        calendarType = calendarType,
                        onClick = { onClassClick(classEntity.id) },
                        onLongClick = { menuClass.value = classEntity },
                        onEdit = { editClass.value = classEntity },
                        onArchive = { archiveConfirm.value = classEntity },
                        onDelete = { deleteConfirm.value = classEntity },
                    )
                }
            }
        }
    }
}
