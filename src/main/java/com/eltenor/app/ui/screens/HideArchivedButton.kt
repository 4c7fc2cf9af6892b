/*
 * Shows a text button that closes the archived view by writing false into the caller-owned
 * showArchived flag, and never sets it back to true.
 */
package com.eltenor.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource

import com.eltenor.app.R

@Composable
internal fun HideArchivedButton(showArchived: MutableState<Boolean>) {
    TextButton(onClick = { showArchived.value = false }) {
        Text(stringResource(R.string.free_time_hide_archived))
    }
}
