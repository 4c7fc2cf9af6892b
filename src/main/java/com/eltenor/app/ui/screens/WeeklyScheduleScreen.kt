/*
 * Draws a weekly timetable grid with one row per hour from the view model's weeklyHours and one
 * column per name in PersianUtils.daysOfWeek, filling each cell with the entry whose day and hour
 * id match. Tapping a row label or a cell stores a (day, hour) pair in editCell, which opens one
 * of two edit dialogs, and a separate boolean opens the add-hour dialog. Every change goes through
 * MainViewModel's addWeeklyHour, updateWeeklyHour, deleteWeeklyHour or saveWeeklyEntry (blank text
 * clears a cell).
 * The grid redraws when the collected lists emit new values.
 */
package com.eltenor.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eltenor.app.data.local.entity.WeeklyHourEntity
import com.eltenor.app.ui.components.BottomNavBar
import com.eltenor.app.ui.components.ElteNorTopBar
import com.eltenor.app.ui.theme.LocalAppTheme
import com.eltenor.app.ui.viewmodel.MainViewModel
import com.eltenor.app.utils.PersianUtils

/**
 * The whole screen, its grid and its dialogs, is built from this composable. Navigation is passed
 * up through onNavigate to the bottom bar.
 */
@Composable
fun WeeklyScheduleScreen(viewModel: MainViewModel, onNavigate: (String) -> Unit) {
    val colors      = LocalAppTheme.current
    // collectAsState makes the screen recompose each time either list changes, so saved edits show
    // up without a manual refresh.
    val weeklyHours = viewModel.weeklyHours.collectAsState()
    val weeklyEntries = viewModel.weeklyEntries.collectAsState()
    val daysOfWeek  = PersianUtils.daysOfWeek

    val showAddHour = remember { mutableStateOf(false) }
    // A null value means no edit dialog is open. Otherwise the first item is a day name for a cell
    // edit, or an empty string to edit the hour's label.
    val editCell    = remember { mutableStateOf<Pair<String, WeeklyHourEntity>?>(null) }
    val entries = weeklyEntries.value
    // Each cell is found by a direct lookup rather than a list scan. For example, an entry with
    // hourId 3 is stored under the key (its dayOfWeek to 3). The map is rebuilt only when the
    // entries list instance changes, and if two entries share a key, associateBy keeps the later
    // one.
    val entriesMap = remember(entries) { entries.associateBy { it.dayOfWeek to it.hourId } }

    Scaffold(
        topBar = {
            ElteNorTopBar(
                title = "برنامه هفتگی",
                actions = {
                    IconButton(onClick = { showAddHour.value = true }) {
                        Icon(Icons.Default.Add, contentDescription = "افزودن ساعت")
                    }
                }
            )
        },
        bottomBar = { BottomNavBar("weekly", onNavigate) },
        containerColor = colors.background
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().background(colors.background).padding(padding).padding(8.dp)) {
            // هدر جدول
            Row(modifier = Modifier.fillMaxWidth().background(colors.primary).padding(4.dp)) {
                // The 72.dp width matches the label cell in every row, so the day headers line up
                // with the columns below.
                Text("ساعت", color = colors.onPrimary, fontSize = 11.sp, modifier = Modifier.width(72.dp).padding(horizontal = 4.dp))
                // Each day gets weight 1f, an equal share of the width left after the label. It
                // iterates in the same order as the row cells.
                daysOfWeek.forEach { day ->
                    Text(
                        day, color = colors.onPrimary, fontSize = 10.sp, fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center, modifier = Modifier.weight(1f)
                    )
                }
            }
            // سطرهای ساعت
            LazyColumn {
                // Rows follow the order of the weeklyHours list, and each row is keyed by its
                // hour's id when the map is queried.
                items(weeklyHours.value) { hour ->
                    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 1.dp)) {
                        // برچسب ساعت — کلیک = ویرایش برچسب
                        Text(
                            hour.label, color = colors.textSecondary, fontSize = 10.sp,
                            modifier = Modifier.width(72.dp)
                                .background(colors.buttonSecondary.copy(alpha = 0.8f))
                                .clickable { editCell.value = Pair("", hour) }
                                .padding(4.dp),
                            textAlign = TextAlign.Center
                        )
                        // A null text marks an empty cell, which gets the secondary background and
                        // shows an empty string. A filled cell uses the primary colour.
                        daysOfWeek.forEach { day ->
                            val text = entriesMap.get(day to hour.id)?.text
                            Box(
                                modifier = Modifier
                                    .weight(1f)
                                    .padding(1.dp)
                                    .background(if (text != null) colors.primary.copy(alpha = 0.9f) else colors.buttonSecondary.copy(alpha = 0.7f))
                                    .clickable { editCell.value = Pair(day, hour) }
                                    .padding(3.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                // Long notes are cut at three lines so a single cell cannot
                                // stretch its row without limit.
                                Text(
                                    text ?: "", color = if (text != null) colors.onPrimary else colors.textSecondary,
                                    fontSize = 9.sp, textAlign = TextAlign.Center, maxLines = 3
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    // ── دیالوگ اضافه کردن ساعت جدید ─────────────────────────
    if (showAddHour.value) {
        // This state is remembered inside the if block, so it is dropped when the dialog closes
        // and the next opening starts with an empty field.
        val newHourLabel = remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { showAddHour.value = false },
            confirmButton = {
                TextButton(onClick = {
                    if (newHourLabel.value.isNotBlank()) {
                        // A blank label is ignored and the dialog stays open. Otherwise the
                        // trimmed label is added and the dialog closes.
                        viewModel.addWeeklyHour(newHourLabel.value.trim())
                        showAddHour.value = false
                    }
                }) { Text("افزودن") }
            },
            dismissButton = { TextButton({ showAddHour.value = false }) { Text("انصراف") } },
            title = { Text("افزودن ساعت جدید") },
            text = {
                OutlinedTextField(
                    newHourLabel.value, { newHourLabel.value = it },
                    label = { Text("عنوان ساعت (مثلاً: ۷:۰۰-۸:۰۰)") },
                    modifier = Modifier.fillMaxWidth()
                )
            }
        )
    }

    // ── دیالوگ ویرایش ساعت یا سلول ──────────────────────────
    editCell.value?.let { (day, hour) ->
        if (day.isEmpty()) {
            // ویرایش برچسب ساعت
            val labelText = remember(hour.id) { mutableStateOf(hour.label) }
            // The save copies the existing hour with only its label changed, so the id and any
            // entries keyed to it are kept. No blank check is made here.
            AlertDialog(
                onDismissRequest = { editCell.value = null },
                confirmButton = {
                    Row {
                        // Deleting the hour takes its row of cells with it (the entries' cascade).
                        TextButton(onClick = {
                            viewModel.deleteWeeklyHour(hour)
                            editCell.value = null
                        }) { Text("حذف") }
                        TextButton(onClick = {
                            viewModel.updateWeeklyHour(hour.copy(label = labelText.value.trim()))
                            editCell.value = null
                        }) { Text("ذخیره") }
                    }
                },
                dismissButton = { TextButton({ editCell.value = null }) { Text("انصراف") } },
                title = { Text("ویرایش ساعت") },
                text = {
                    OutlinedTextField(
                        labelText.value, { labelText.value = it },
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            )
        } else {
            // ویرایش متن داخل سلول
            val cellText = remember(day, hour.id) {
                // The field is filled once per (day, hour id) from the current entry, or left
                // empty when none exists. Changes to entriesMap while the dialog is open do not
                // reset what the user has typed.
                mutableStateOf(entriesMap.get(day to hour.id)?.text ?: "")
            }
            AlertDialog(
                onDismissRequest = { editCell.value = null },
                confirmButton = {
                    Row {
                        // Saving blank text deletes the entry instead of storing an empty one, so
                        // clearing a cell's text is how a note is removed.
                        TextButton(onClick = {
                            if (cellText.value.isNotBlank())
                                viewModel.saveWeeklyEntry(day, hour.id, cellText.value.trim())
                            else
                                viewModel.saveWeeklyEntry(day, hour.id, "")
                            editCell.value = null
                        }) { Text("ذخیره") }
                    }
                },
                dismissButton = { TextButton({ editCell.value = null }) { Text("انصراف") } },
                title = { Text("$day — ${hour.label}") },
                text = {
                    OutlinedTextField(
                        cellText.value, { cellText.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("تکلیف یا یادداشت") },
                        minLines = 3
                    )
                }
            )
        }
    }
}
