/*
 * Draws one student card: a header with the name, a fee status line and three action buttons, and
 * below it an edit form that appears only while the shared expanded flag is true. The caller owns
 * that flag, so the header toggle and the save button both drive the same state, and flipping it
 * recomposes the form in or out. The form edits local buffers seeded from the student. Saving
 * copies the student with the edited values, passes the copy to onUpdate and closes the form.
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eltenor.app.data.local.entity.StudentEntity
import com.eltenor.app.ui.theme.AppThemeColors

/**
 * The expanded state comes from the caller rather than being created here, so every invoke reads
 * and writes the same flag.
 */
internal class StudentCardContent(
    private val student: StudentEntity,
    private val onUpdate: (StudentEntity) -> Unit,
    private val theme: AppThemeColors,
    private val onArchive: (StudentEntity) -> Unit,
    private val onDelete: (StudentEntity) -> Unit,
    private val expanded: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(col: ColumnScope) {
        // The click lambdas capture the state object, not a snapshot, so reading .value inside
        // them always gets the current open or closed value.
        val expanded = this.expanded
        Column(Modifier.padding(12.dp)) {

            // Header row: name and fee status, followed by the action buttons
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(student.name, fontWeight = FontWeight.Bold)
                    // A paid fee always wins. When the fee is unpaid and blank (for example
                    // feePaid=false and fee="  "), no status line is shown at all.
                    if (student.feePaid) {
                        Text("✓ شهریه پرداخت شده", color = Color(0xFF4CAF50), fontSize = 12.sp)
                    } else if (student.fee.isNotBlank()) {
                        Text("شهریه: ${student.fee}", color = Color.Gray, fontSize = 12.sp)
                    }
                }

                // Action buttons: toggle edit panel, archive, delete
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {

                    // Flipping the flag also swaps the icon: an up arrow while the form is open,
                    // the edit icon while it is closed.
                    IconButton(onClick = { expanded.value = !expanded.value }) {
                        Icon(
                            imageVector = if (expanded.value) Icons.Default.KeyboardArrowUp else Icons.Default.Edit,
                            contentDescription = "ویرایش"
                        )
                    }

                    // Both callbacks receive the student given at construction, never the unsaved
                    // edit buffers.
                    IconButton(onClick = { onArchive(student) }) {
                        Icon(Icons.Default.Info, contentDescription = "جزئیات", tint = theme.primary)
                    }

                    IconButton(onClick = { onDelete(student) }) {
                        Icon(Icons.Default.Delete, contentDescription = "حذف", tint = Color.Red)
                    }
                }
            }

            // Edit fields (expanded)
            if (expanded.value) {
                Spacer(Modifier.height(8.dp))
                // The buffers are keyed on student.id, so a student with a different id reseeds
                // them. Because they are remembered inside the if block, closing the form drops
                // them, and reopening starts again from the student's stored values.
                val editFee = remember(student.id) { mutableStateOf(student.fee) }
                val editNotes = remember(student.id) { mutableStateOf(student.notes) }
                val editFeePaid = remember(student.id) { mutableStateOf(student.feePaid) }
                val editName = remember(student.id) { mutableStateOf(student.name) }
                val editPhone = remember(student.id) { mutableStateOf(student.phone) }

                OutlinedTextField(value = editName.value, onValueChange = { editName.value = it }, modifier = Modifier.fillMaxWidth(), label = { Text("نام کامل") })
                OutlinedTextField(value = editPhone.value, onValueChange = { editPhone.value = it }, modifier = Modifier.fillMaxWidth(), label = { Text("تلفن همراه") })
                OutlinedTextField(value = editFee.value, onValueChange = { editFee.value = it }, modifier = Modifier.fillMaxWidth(), label = { Text("شهریه") })
                OutlinedTextField(value = editNotes.value, onValueChange = { editNotes.value = it }, modifier = Modifier.fillMaxWidth(), label = { Text("یادداشت") })

                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(checked = editFeePaid.value, onCheckedChange = { editFeePaid.value = it })
                    Text("پرداخت شده")
                }

                // copy replaces only these five fields and keeps id and everything else. Text is
                // trimmed, so " Ali " is saved as "Ali", and an all-space fee is saved as an empty
                // string, which hides the header fee line. onUpdate runs before the form closes.
                Button(onClick = {
                    val updated = student.copy(
                        name = editName.value.trim(),
                        fee = editFee.value.trim(),
                        notes = editNotes.value.trim(),
                        feePaid = editFeePaid.value,
                        phone = editPhone.value.trim()
                    )
                    onUpdate(updated)
                    expanded.value = false
                }, colors = ButtonDefaults.buttonColors(containerColor = theme.primary)) {
                    Text("ذخیره تغییرات")
                }
            }
        }
    }
}
