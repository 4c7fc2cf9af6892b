/*
 * The lock screen shown on start and after the timeout: a centred card with the unlock control of
 * the stored lock_type (LockScreenCardContent), and the "forgot" dialog that asks the two stored
 * security questions and, answered right, turns the lock off (LockScreenUnlockButton).
 */
package com.eltenor.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import com.eltenor.app.ui.theme.LocalAppTheme
import com.eltenor.app.ui.viewmodel.MainViewModel

@Composable
fun LockScreen(settings: Map<String, String>, onUnlocked: () -> Unit, viewModel: MainViewModel) {
    val theme = LocalAppTheme.current
    val lockType = settings["lock_type"] ?: "pin"
    val secret = settings["lock_secret"] ?: ""
    // The biometric prompt needs a FragmentActivity; without one only the PIN fallback works.
    val activity = LocalContext.current as? FragmentActivity
    val error = remember { mutableStateOf(false) }
    val msg = remember { mutableStateOf<String?>(null) }
    val input = remember { mutableStateOf("") }
    val showReset = remember { mutableStateOf(false) }
    val a1 = remember { mutableStateOf("") }
    val a2 = remember { mutableStateOf("") }

    Box(Modifier.fillMaxSize().background(theme.background), contentAlignment = Alignment.Center) {
        Card(Modifier.padding(20.dp), colors = CardDefaults.cardColors(containerColor = theme.cardBg)) {
            LockScreenCardContent(theme, lockType, secret, onUnlocked, activity, error, msg, input, showReset)
        }
    }

    if (showReset.value) {
        AlertDialog(
            onDismissRequest = { showReset.value = false },
            confirmButton = { LockScreenUnlockButton(settings, viewModel, onUnlocked, a1, a2) },
            dismissButton = { TextButton(onClick = { showReset.value = false }) { Text("لغو") } },
            title = { Text("سوالات امنیتی (بازیابی رمز)") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(settings["lock_q1"] ?: "")
                    OutlinedTextField(a1.value, { a1.value = it }, singleLine = true, label = { Text("پاسخ ۱") })
                    Text(settings["lock_q2"] ?: "")
                    OutlinedTextField(a2.value, { a2.value = it }, singleLine = true, label = { Text("پاسخ ۲") })
                }
            }
        )
    }
}
