/*
 * Produces the confirm action for adding a reminder: it saves only when the title has visible
 * text, then closes the form by clearing the shared showAdd state. The saved reminder's alarm is
 * set at its time.
 */
package com.eltenor.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.LocalContext
import com.eltenor.app.ui.viewmodel.MainViewModel
import com.eltenor.app.utils.ReminderReceiver

@Composable
internal fun RemindersSaveButton(model: MainViewModel, classId: Long, scope: String, className: String, title: MutableState<String>, dateTime: MutableState<String>, message: MutableState<String>, showAdd: MutableState<Boolean>): @Composable () -> Unit = {
                val context = LocalContext.current
                TextButton(onClick = {
                    if (title.value.isNotBlank()) {
                        // Only the title is trimmed, and any scope other than "free" is stored as
                        // "term". A blank title saves nothing and leaves showAdd set.
                        model.addReminder(classId, title.value.trim(), dateTime.value, message.value, "default", if (scope != "free") "term" else "free", className) { ReminderReceiver.schedule(context, it) }
                        showAdd.value = false
                    }
                }, content = { Text("ذخیره") })
}
