/*
 * Draws one clickable, elevated card for the day at a given index, for use as a lazy list item; a
 * tap passes that day to the callback, and the theme sets the card background.
 */
package com.eltenor.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.eltenor.app.data.local.entity.FlexibleDayEntity
import com.eltenor.app.ui.theme.AppThemeColors

class FlexibleDayItem(
    private val items: List<FlexibleDayEntity>,
    private val onDayClick: (FlexibleDayEntity) -> Unit,
    private val theme: AppThemeColors
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws.
        val day = items[index]
        // Keyed on callback and day, so the click lambda is rebuilt only when one of them changes.
        val onClick = remember(onDayClick, day) { { onDayClick(day) } }
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick),
            colors = CardDefaults.cardColors(
                containerColor = theme.cardBg
            ),
            elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
        ) {
            FlexibleDayCardContent(theme = theme, day = day)
        }
    }
}
