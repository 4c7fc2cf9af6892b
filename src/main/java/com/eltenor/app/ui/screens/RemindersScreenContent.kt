/*
 * Builds the body of the reminders screen as a lambda that takes the outer padding and shows
 * either a centered gray placeholder text or a scrolling list. Each row is drawn by
 * RemindersScreenItem, which gets the whole list, the theme colors and the view model along with
 * its own reminder.
 */
package com.eltenor.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.eltenor.app.data.local.entity.ReminderEntity
import com.eltenor.app.ui.theme.AppThemeColors
import com.eltenor.app.ui.viewmodel.MainViewModel

/**
 * Returns a lambda instead of drawing directly, so the caller supplies the padding when it runs
 * the lambda.
 */
@Composable
internal fun RemindersScreenContent(list: List<ReminderEntity>, colors: AppThemeColors, model: MainViewModel): @Composable (PaddingValues) -> Unit = { padding ->
        if (list.isEmpty()) {
            Box(modifier = Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) { Text("یادآوری نیست", color = Color.Gray) }
        } else {
            // The outer padding is applied first, then 12 dp more of inset, with 8 dp between
            // rows.
            LazyColumn(modifier = Modifier.fillMaxSize().padding(padding).padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Keying rows by id keeps each row's state tied to its reminder when items shift,
                // and ids must be unique or LazyColumn throws.
                items(list, key = { it.id }) { r ->
                    RemindersScreenItem(list, colors, model, r)
                }
            }
        }
}
