/*
 * Renders the Google Drive backup section inside a settings column, working only
 * through state the caller owns and passes in. cloudEmail picks between the sign-in button and the
 * signed-in controls, cloudBusy disables every button and shows a progress bar, and cloudMsg holds
 * the status line under them. Upload and restore set the busy flag and a message first, then
 * launch the work on the caller's scope and pass both states so that work can report back.
 */
package com.eltenor.app.ui.screens

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eltenor.app.ui.theme.AppThemeColors
import com.eltenor.app.utils.GoogleDriveHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** محتوای ذخیره/بازیابی ابری گوگل‌درایو */
internal class CloudSettingsContent(
    private val context: Context,
    private val theme: AppThemeColors,
    private val googleSignInLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val cloudEmail: MutableState<String?>,
    private val scope: CoroutineScope,
    private val cloudBusy: MutableState<Boolean>,
    private val cloudMsg: MutableState<String?>,
) {
    /** Called inside the settings card's column, which stacks the lines below. */
    @Composable
    fun invoke() {
        Text("با ورود به جیمیل، بک‌آپ روی گوگل درایو ذخیره می‌شود. روی گوشی جدید فقط همان جیمیل را وارد کنید تا اطلاعات برگردد.\n" +
                            "توجه: در ایران معمولاً به VPN نیاز است.", color = Color.Gray, fontSize = 12.sp)
                        Spacer(Modifier.height(8.dp))

                        // Any non-null email, even an empty string, counts as signed in; nothing
                        // in this block sets cloudEmail, because sign-in only launches an intent.
                        if (cloudEmail.value != null) {
                            Text("حساب: ${cloudEmail.value}", fontSize = 13.sp, fontWeight = FontWeight.Medium)
                            Spacer(Modifier.height(6.dp))
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                                // The early return on cloudBusy guards against a second tap
                                // landing before recomposition has disabled the button. The flag
                                // is set before launching, so the upload and restore buttons lock
                                // each other out. Nothing in this block sets cloudBusy back to
                                // false, so clearing it falls to the launched work, which is
                                // handed the same states.
                                Button(
                                    onClick = {
                                        if (cloudBusy.value) return@Button
                                        cloudBusy.value = true
                                        cloudMsg.value = "در حال آپلود…"
                                        scope.launch { uploadBackup(context, cloudBusy, cloudMsg) }
                                    },
                                    modifier = Modifier.weight(1f),
                                    enabled = !cloudBusy.value,
                                    colors = ButtonDefaults.buttonColors(containerColor = theme.primary)
                                ) { Text("ذخیره روی ابر ☁️", fontSize = 13.sp) }
                                // Restore follows the same busy-then-launch order as upload, and
                                // differs only in its message, the download call and a slightly
                                // faded primary colour.
                                Button(
                                    onClick = {
                                        if (cloudBusy.value) return@Button
                                        cloudBusy.value = true
                                        cloudMsg.value = "در حال دانلود و بازیابی…"
                                        scope.launch { downloadBackup(context, cloudBusy, cloudMsg) }
                                    },
                                    modifier = Modifier.weight(1f),
                                    enabled = !cloudBusy.value,
                                    colors = ButtonDefaults.buttonColors(containerColor = theme.primary.copy(alpha = 0.85f))
                                ) { Text("بازیابی از ابر ⬇️", fontSize = 13.sp) }
                            }
                            Spacer(Modifier.height(6.dp))
                            // Sign-out clears the email only inside the helper's callback, so the
                            // view switches back to the sign-in button once that callback runs. It
                            // is disabled while busy, so the account cannot be dropped during a
                            // transfer.
                            OutlinedButton(
                                onClick = {
                                    GoogleDriveHelper.signOut(context) { cloudEmail.value = null; cloudMsg.value = "خارج شدید" }
                                },
                                modifier = Modifier.fillMaxWidth(),
                                enabled = !cloudBusy.value
                            ) { Text("خروج از حساب گوگل", fontSize = 13.sp) }
                        } else {
                            // Only the sign-in intent from GoogleDriveHelper's client is launched
                            // here; the caller's launcher handles the result.
                            Button(
                                onClick = {
                                    val client = GoogleDriveHelper.signInClient(context)
                                    googleSignInLauncher.launch(client.signInIntent)
                                },
                                modifier = Modifier.fillMaxWidth(),
                                enabled = !cloudBusy.value,
                                colors = ButtonDefaults.buttonColors(containerColor = theme.primary)
                            ) { Text("ورود با جیمیل (گوگل درایو) ☁️", fontSize = 13.sp) }
                        }

                        // The progress bar follows cloudBusy alone and does not track how far a
                        // transfer has got.
                        if (cloudBusy.value) {
                            Spacer(Modifier.height(8.dp))
                            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                        }
                        // A null message hides the status line together with its spacer; the last
                        // message stays visible until something replaces it.
                        cloudMsg.value?.let {
                            Spacer(Modifier.height(6.dp))
                            Text(it, color = theme.primary, fontSize = 12.sp)
                        }
    }
}
