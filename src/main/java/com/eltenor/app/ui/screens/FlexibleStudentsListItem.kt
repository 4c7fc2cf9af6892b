/*
 * Draws one student as a full-width card in the theme's card colour. The card's body is handed to
 * FlexibleStudentsListCardContent along with the calendar type and the update and delete
 * callbacks. The card keeps its own expanded flag and passes both the value and a setter down, so
 * the content can toggle it.
 */
package com.eltenor.app.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

import com.eltenor.app.data.local.entity.FlexibleStudentEntity
import com.eltenor.app.ui.theme.AppThemeColors

internal class FlexibleStudentsListItem(
    private val students: List<FlexibleStudentEntity>,
    private val theme: AppThemeColors,
    private val onUpdate: (FlexibleStudentEntity) -> Unit,
    private val calendarType: String,
    private val onDelete: (FlexibleStudentEntity) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
                // The index must fall within students; an out-of-range index throws before
                // anything is drawn.
                val s = students[index]
                // Starts collapsed. Because it is remembered in this item's composition, it goes
                // back to false whenever the item is composed anew.
                var expanded by remember { mutableStateOf(false) }
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(
                        containerColor = theme.cardBg
                    )
                ) {
                    // Expansion is controlled here: the content only reports changes through
                    // onExpandedChange, which writes into expanded and triggers recomposition.
                    FlexibleStudentsListCardContent(
                        student = s,
                        theme = theme,
                        calendarType = calendarType,
                        expanded = expanded,
                        onExpandedChange = { expanded = it },
                        onUpdate = onUpdate,
                        onDelete = onDelete
                    )
                }
    }
}
