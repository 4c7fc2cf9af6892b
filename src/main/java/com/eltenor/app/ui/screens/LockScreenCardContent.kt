/*
 * Renders the body of the lock card: a lock icon and title, then an unlock control chosen by
 * lockType, then error and message lines and a reset link. All state is held by the caller. Writes
 * to error, msg, input and showReset here recompose the caller's screen and survive recomposition.
 * Every unlock path compares what was entered with secret by plain string equality and calls
 * onUnlocked only on an exact match.
 */
package com.eltenor.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity

import com.eltenor.app.ui.components.PatternPad
import com.eltenor.app.ui.components.PinPad
import com.eltenor.app.ui.components.tryBiometric
import com.eltenor.app.ui.theme.AppThemeColors

@Composable
internal fun LockScreenCardContent(
    theme: AppThemeColors,
    lockType: String,
    secret: String,
    onUnlocked: () -> Unit,
    activity: FragmentActivity?,
    error: MutableState<Boolean>,
    msg: MutableState<String?>,
    input: MutableState<String>,
    showReset: MutableState<Boolean>
) {
            Column(
                Modifier.padding(20.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Icon(Icons.Default.Lock, null, Modifier.size(48.dp), tint = theme.primary)
                Text("قفل برنامه", fontWeight = FontWeight.Bold, fontSize = 18.sp)

                // Only "pattern" and "biometric" pick their own controls; any other value,
                // including an empty or unknown type, falls through to the PIN branch.
                when (lockType) {
                    "pattern" -> {
                        Text("الگوی خود را بکشید", color = Color.Gray, fontSize = 13.sp)
                        // PatternPad hands back the drawn pattern as a string. A mismatch sets
                        // both error and msg, so two lines appear below the pad.
                        PatternPad(onComplete = { p ->
                            if (p == secret) onUnlocked()
                            else { error.value = true; msg.value = "الگو اشتباه است" }
                        }, Modifier.size(240.dp))
                    }
                    "biometric" -> {
                        Text("اثر انگشت یا PIN پشتیبان", color = Color.Gray, fontSize = 13.sp)
                        // With a null activity the click does nothing. Otherwise tryBiometric gets
                        // onUnlocked for success and a callback that writes its text into msg.
                        Button(
                            onClick = { if (activity != null) tryBiometric(activity, onUnlocked) { msg.value = it } },
                            colors = ButtonDefaults.buttonColors(containerColor = theme.primary)
                        ) { Text("احراز هویت") }
                        // PIN backup
                        PinPad(input.value, { input.value = it; error.value = false }, "PIN پشتیبان")
                        // The backup PIN is checked against the same secret as the other modes. A
                        // mismatch sets only error and leaves msg as it was.
                        Button(onClick = { if (input.value == secret) onUnlocked() else error.value = true },
                            colors = ButtonDefaults.buttonColors(containerColor = theme.primary),
                            modifier = Modifier.fillMaxWidth()) { Text("ورود با PIN") }
                    }
                    else -> {
                        // Each keystroke replaces input and clears error, so the wrong-code line
                        // disappears as soon as the user types again.
                        PinPad(input.value, { input.value = it; error.value = false }, "PIN")
                        Button(onClick = { if (input.value == secret) onUnlocked() else error.value = true },
                            colors = ButtonDefaults.buttonColors(containerColor = theme.primary),
                            modifier = Modifier.fillMaxWidth()) { Text("ورود") }
                    }
                }
                // The pattern branch never clears error itself, so in that mode the red line stays
                // once set.
                if (error.value) Text("رمز اشتباه است", color = Color.Red, fontSize = 12.sp)
                // msg is read twice in the same composition pass, so the non-null check covers the
                // !!.
                if (msg.value != null) Text(msg.value!!, color = Color.Gray, fontSize = 12.sp)

                // Forgot PIN → A1/A2
                TextButton(onClick = { showReset.value = true }) { Text("فراموشی رمز / قفل پیش‌فرض") }
            }
        
}
