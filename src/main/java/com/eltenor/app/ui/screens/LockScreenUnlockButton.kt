/*
 * Shows a button that lifts the lock when both typed answers match the answers stored under
 * lock_a1 and lock_a2. On a match it stores lock_enabled as "false" before calling onUnlocked.
 */
package com.eltenor.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.eltenor.app.ui.viewmodel.MainViewModel

@Composable
internal fun LockScreenUnlockButton(
    settings: Map<String, String>,
    viewModel: MainViewModel,
    onUnlocked: () -> Unit,
    a1: MutableState<String>,
    a2: MutableState<String>
) {
                // A stored answer that is null or blank never matches, so this path stays closed
                // until both answers are set. Typed answers are trimmed and compared ignoring
                // case, so " Tehran " matches "tehran".
                TextButton(onClick = {
                    val s1 = settings["lock_a1"]
                    val s2 = settings["lock_a2"]
                    val a1ok = !s1.isNullOrBlank() && a1.value.trim().equals(s1, true)
                    val a2ok = !s2.isNullOrBlank() && a2.value.trim().equals(s2, true)
                    if (a1ok && a2ok) { viewModel.setSetting("lock_enabled", "false"); onUnlocked() }
                }) { Text("دسترسی کامل باز شود") }
            
}
