/*
 * Lists archived students one row each, with a restore action and a delete action, or shows a
 * placeholder text when the list is empty. Restore goes straight to the view model, while delete
 * only records the chosen student in the caller's confirmation state. Because the list is read
 * through State, any change to it recomposes the rows.
 */
package com.eltenor.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.eltenor.app.R
import com.eltenor.app.data.local.entity.FreeStudentEntity
import com.eltenor.app.ui.viewmodel.FreeTimeViewModel

@Composable
internal fun FreeTimeClassDetailStudentList(
    archived: State<List<FreeStudentEntity>>,
    viewModel: FreeTimeViewModel,
    deleteStudentConfirm: MutableState<FreeStudentEntity?>,
) {
    if (archived.value.isEmpty()) {
        Text("خالی است")
    } else {
        Column(
            verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top,
            horizontalAlignment = androidx.compose.ui.Alignment.Start,
        ) {
            // A plain loop composes every row eagerly and with no keys, so the whole column is
            // rebuilt whenever the list changes.
            for (student in archived.value) {
                Row(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .padding(vertical = 4.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // weight(1f) gives the name all the width left after the two buttons, so a
                    // long name shrinks instead of pushing the buttons off the row.
                    Text(student.name, modifier = Modifier.weight(1f))
                    // The row disappears only once the view model's restore updates the archived
                    // list this composable reads.
                    TextButton(onClick = { viewModel.restoreStudent(student) }) {
                        Text(stringResource(R.string.roster_student_restore))
                    }
                    // Nothing is deleted here: a non-null value in deleteStudentConfirm is left
                    // for whatever observes that state to act on.
                    IconButton(onClick = { deleteStudentConfirm.value = student }) {
                        Icon(Icons.Default.Delete, contentDescription = null)
                    }
                }
            }
        }
    }
}
