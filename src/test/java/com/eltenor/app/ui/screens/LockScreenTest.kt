/*
 * Drives the lock screen and the onboarding screen under Robolectric on a FragmentActivity. The
 * tests check that PIN, pattern, biometric and security-question unlocks reach the unlock
 * callback. Each lock test calls lock, which writes its settings to a seeded database, builds a
 * MainViewModel over it, and composes LockScreen with a callback that sets unlocked. The test then
 * taps nodes by their text and asserts on unlocked or on the stored settings. The host rule runs
 * before the compose rule, so FragmentActivity is registered with the package manager before the
 * compose rule launches it.
 */
package com.eltenor.app.ui.screens

import android.content.ComponentName
import android.hardware.biometrics.BiometricManager
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import com.eltenor.app.data.repository.ElteNorRepository
import com.eltenor.app.closeDatabase
import com.eltenor.app.openSeededDatabase
import com.eltenor.app.waitUntil
import com.eltenor.app.ui.viewmodel.MainViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt

/** The lock screen on a FragmentActivity (the biometric prompt needs one), and the onboarding. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h800dp") // wider screens never idle with a text field in a dialog (Robolectric)
class LockScreenTest {
    /**
     * Order 0 runs this watcher's starting() ahead of the order-1 compose rule, which launches
     * FragmentActivity. Robolectric must find that activity in the package manager to start it.
     */
    @get:Rule(order = 0)
    val host = object : TestWatcher() {
        override fun starting(description: Description) {
            val context = RuntimeEnvironment.getApplication()
            shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName(context, FragmentActivity::class.java))
        }
    }
    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<FragmentActivity>()

    /**
     * Opened when the test instance is built, so each test gets its own seeded database; close()
     * releases it afterwards.
     */
    private val repo = ElteNorRepository(openSeededDatabase())
    private lateinit var vm: MainViewModel
    /**
     * Set only by LockScreen's unlock callback, so it stays false while the lock holds.
     */
    private var unlocked = false

    @After
    fun close() {
        closeDatabase()
    }

    /**
     * lock_enabled=true always comes first, then the caller's pairs, all written in that order
     * before the view model is built. The view model therefore starts from the seeded settings.
     */
    private fun lock(vararg settings: Pair<String, String>) {
        runBlocking { (listOf("lock_enabled" to "true") + settings).forEach { (k, v) -> repo.setSetting(k, v) } }
        vm = MainViewModel(repo)
        compose.setContent {
            val s by vm.settings.collectAsState()
            LockScreen(s, { unlocked = true }, vm)
        }
        // Every caller passes lock_secret, so this waits until the view model's settings flow
        // carries the seeded values. Only then do the taps reach a LockScreen that sees them.
        waitUntil { vm.settings.value["lock_secret"] != null }
    }
    private fun tap(text: String) = compose.onNodeWithText(text).performClick()

    @Test
    fun aWrongPinKeepsTheLockAndTheRightOneUnlocks() {
        lock("lock_type" to "pin", "lock_secret" to "1234")
        "1235".forEach { tap("$it") }
        tap("ورود")
        compose.onNodeWithText("رمز اشتباه است").assertExists()
        assertFalse(unlocked)
        // Backspace drops the wrong 5 and 4 completes 1234, so the same entry now matches.
        tap("⌫"); tap("4")
        tap("ورود")
        assertTrue(unlocked)
    }

    @Test
    fun theDrawnPatternUnlocks() {
        // The secret names grid nodes in row-major order: 0, 1 and 2 are the top row from left to
        // right, and 5 is the middle row's right node.
        lock("lock_type" to "pattern", "lock_secret" to "0125")
        val hint = compose.onNodeWithText("الگوی خود را بکشید").getBoundsInRoot()
        compose.onRoot().performTouchInput {
            // The 240dp pad sits centred, 12dp under the hint; its nodes are the centres of a 3×3 grid.
            val unit = 80.dp.toPx()
            // unit is one third of the 240dp pad, and top is the pad's top edge.
            val top = (hint.bottom + 12.dp).toPx()
            // Column n % 3 gives an offset of -1, 0 or +1 units from the centre, and row n / 3
            // sits half a unit into its band. For example, node(5) is column 2, row 1, at (centerX
            // + unit, top + 1.5 × unit).
            fun node(n: Int) = Offset(centerX + (n % 3 - 1) * unit, top + (n / 3 + 0.5f) * unit)
            // The drag opens with a quarter-unit step that stays inside node 0's cell, then passes
            // through 1, 2 and 5 in the secret's order.
            down(node(0)); moveTo(node(0) + Offset(unit / 4, 0f))
            listOf(1, 2, 5).forEach { moveTo(node(it)) }
            up()
        }
        // Polls because the unlock can land after the gesture's recomposition rather than at once.
        waitUntil { unlocked }
    }

    @Test
    fun theFingerprintUnlocks() {
        val bm = RuntimeEnvironment.getApplication().getSystemService(BiometricManager::class.java)
        // The shadow must report that authentication is possible before the screen is composed.
        Shadow.extract<ShadowBiometricManager>(bm).setCanAuthenticate(true)
        lock("lock_type" to "biometric", "lock_secret" to "1234")
        tap("احراز هویت")
        // Lets the tap show the prompt, so ShadowBiometricPrompt has a current session to succeed.
        compose.waitForIdle()
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        waitUntil { unlocked }
    }

    @Test
    fun theQuestionsRightAnswersTurnTheLockOff() {
        // No lock_type is given; the stored answers are "Tehran" and "Rex".
        lock("lock_secret" to "1234", "lock_q1" to "شهر محل تولد؟", "lock_a1" to "Tehran", "lock_q2" to "نام حیوان خانگی؟", "lock_a2" to "Rex")
        tap("فراموشی رمز / قفل پیش‌فرض")
        compose.onNodeWithText("شهر محل تولد؟").assertExists()
        compose.onNodeWithText("پاسخ ۱").performTextInput("Tabriz")
        // The first answer is wrong and the second differs from "Rex" only in case. The refusal
        // that follows, and the unlock once " tehran " replaces the first answer, show that both
        // answers must match, and that case and surrounding spaces are ignored.
        compose.onNodeWithText("پاسخ ۲").performTextInput("rex")
        tap("دسترسی کامل باز شود")
        assertFalse(unlocked)
        compose.onNodeWithText("پاسخ ۱").performTextReplacement(" tehran ")
        tap("دسترسی کامل باز شود")
        assertTrue(unlocked)
        // A right set of answers also turns the lock off, checked in the view model and read back
        // from the repository.
        waitUntil { vm.settings.value["lock_enabled"] == "false" }
        assertEquals("false", runBlocking { repo.getSettingsMap()["lock_enabled"] })
    }

    @Test
    fun theOnboardingButtonCallsItsCallback() {
        var closed = false
        compose.setContent { OnboardingScreen(onClose = { closed = true }) }
        // The button may sit below the 800dp-high screen, so it is scrolled into view before the
        // click.
        compose.onNodeWithText("متوجه شدم").performScrollTo().performClick()
        assertTrue(closed)
    }
}
