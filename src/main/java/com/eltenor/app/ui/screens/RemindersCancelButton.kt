/*
 * Supplies the cancel action for the add form, which only clears showAdd and saves nothing.
 */
package com.eltenor.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun RemindersCancelButton(showAdd: MutableState<Boolean>): @Composable () -> Unit = { TextButton(onClick = { showAdd.value = false }, content = { Text("انصراف") })
 }
