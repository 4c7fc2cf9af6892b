/*
 * Renders the app-lock part of the settings screen as a ColumnScope extension, reading every value
 * from the shared settings map State and writing changes only through MainViewModel.setSetting.
 * The lock is never enabled directly: tapping a lock-type chip opens LockSetupFlow for that type,
 * and only that flow's save callback sets lock_enabled to "true" together with lock_type, the
 * secret and two question/answer pairs. Turning the switch off writes "false" at once. The
 * auto-lock timeout chips are independent of the other controls and store their key whether or not
 * the lock is on.
 */
package com.eltenor.app.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eltenor.app.ui.components.LockSetupFlow
import com.eltenor.app.ui.viewmodel.MainViewModel
import com.eltenor.app.utils.L10n

/**
 * بخش قفل برنامه در صفحه تنظیمات: فعال‌سازی قفل، انتخاب نوع قفل (PIN/الگو/اثر انگشت) و قفل خودکار.
 */
class SettingsSecurityContent(
    private val lang: String,
    private val viewModel: MainViewModel,
    private val context: Context,
    private val settings: State<Map<String, String>>
) {
    @Composable
    fun ColumnScope.invoke() {
        // Held with remember, so the open setup flow survives recomposition but resets to closed
        // whenever this content leaves composition.
        var showLockSetup by remember { mutableStateOf(false) }
        var setupType by remember { mutableStateOf("pin") }
        // Any value other than exactly "true", including a missing key, counts as disabled.
        val lockEnabled = settings.value["lock_enabled"] == "true"
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Checked follows the stored value and switching on writes nothing, so the switch
            // returns to off on the next recomposition until a setup is saved.
            Switch(
                checked = lockEnabled,
                onCheckedChange = { enable ->
                    // Enabling only hides the setup; the user then picks a lock type below
                    if (enable) showLockSetup = false
                    else viewModel.setSetting("lock_enabled", "false")
                }
            )
            Spacer(Modifier.width(8.dp))
            Text(
                if (lockEnabled) "قفل فعال است"
                else L10n.t("enable_lock", lang)
            )
        }
        if (!lockEnabled) {
            Text(
                "برای فعال\u200cسازی، یکی از روش\u200cهای زیر را انتخاب کنید:",
                modifier = Modifier.padding(vertical = 4.dp),
                color = Color.Gray,
                fontSize = 12.sp
            )
        } else {
            // A missing or unknown lock_type is shown as PIN, matching the default the chips use.
            val curType = settings.value["lock_type"] ?: "pin"
            val typeLabel = when (curType) {
                "pin" -> "PIN"
                "pattern" -> "الگو"
                "biometric" -> "اثر انگشت"
                else -> "PIN"
            }
            Text(
                "روش فعلی: " + typeLabel +
                        " \u2014 برای تغییر، دوباره یکی را بزنید",
                modifier = Modifier.padding(vertical = 4.dp),
                color = Color.Gray,
                fontSize = 12.sp
            )
        }
        Text(L10n.t("lock_type", lang), fontSize = 13.sp, fontWeight = FontWeight.Medium)
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // A chip tap only opens the setup flow; lock_type is written when it is saved, so a
            // dismissed flow leaves the stored type with its secret. The selected state also
            // requires lockEnabled, so no chip is highlighted while the lock is off.
            listOf(
                "pin" to "PIN",
                "pattern" to L10n.t("pattern", lang),
                "biometric" to L10n.t("fingerprint", lang)
            ).forEach { (value, label) ->
                FilterChip(selected = lockEnabled && ((settings.value["lock_type"] ?: "pin") == value), onClick = {
                    setupType = value
                    showLockSetup = true
                }, label = { Text(label) })
            }
        }
        Spacer(Modifier.height(8.dp))
        // Mohlat lock khodkar
        Text("قفل خودکار پس از", fontSize = 13.sp, fontWeight = FontWeight.Medium)
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // Keys are stored as given; a missing lock_timeout selects "0". For example, tapping
            // the second chip stores "1". The row scrolls horizontally because five chips may not
            // fit the width.
            listOf("0" to "فقط هنگام ورود", "1" to "۱ دقیقه", "5" to "۵ دقیقه", "15" to "۱۵ دقیقه", "30" to "۳۰ دقیقه").forEach { (k, label) ->
                FilterChip(selected = (settings.value["lock_timeout"] ?: "0") == k, onClick = { viewModel.setSetting("lock_timeout", k) }, label = { Text(label) })
            }
        }
        // Lock setup (PIN / Alge)
        if (showLockSetup) {
            // The type of the chip that opened the flow.
            val lockType = setupType
            // Dismissing only closes the flow and leaves lock_enabled unchanged. Saving sets
            // lock_enabled first and then writes the type, the secret and both question/answer
            // pairs (answers trimmed, as the lock screen compares them), each in its own setSetting
            // call, before closing the flow and showing a toast.
            LockSetupFlow(
                lockType = lockType,
                onDismiss = { showLockSetup = false },
                onSave = { lockSecret, q1, a1, q2, a2 ->
                    viewModel.setSetting("lock_enabled", "true")
                    viewModel.setSetting("lock_type", lockType)
                    viewModel.setSetting("lock_secret", lockSecret)
                    viewModel.setSetting("lock_q1", q1)
                    viewModel.setSetting("lock_a1", a1.trim())
                    viewModel.setSetting("lock_q2", q2)
                    viewModel.setSetting("lock_a2", a2.trim())
                    showLockSetup = false
                    Toast.makeText(context, L10n.t("lock_saved", lang), Toast.LENGTH_SHORT).show()
                }
            )
        }
    }
}
