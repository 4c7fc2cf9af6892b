/*
 * Exercises SettingsScreen under Robolectric: setting a PIN lock with security questions, theme
 * and gradient choices, backups to a downloads file and to a cloud account, and refusal of a zip
 * that is no backup. Each test composes the screen over one MainViewModel whose database is seeded
 * at construction. It acts through text-matched nodes and checks results either in the view model
 * or through stored(), which reads a freshly opened database. ComponentActivityRule runs ahead of
 * the compose rule that launches the ComponentActivity.
 */
package com.eltenor.app.ui.screens

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.eltenor.app.ComponentActivityRule
import com.eltenor.app.data.repository.ElteNorRepository
import com.eltenor.app.closeDatabase
import com.eltenor.app.openSeededDatabase
import com.eltenor.app.waitUntil
import com.eltenor.app.stubs.SignInStandInActivity
import com.eltenor.app.ui.components.SecurityQuestions
import com.eltenor.app.ui.viewmodel.MainViewModel
import com.eltenor.app.utils.L10n
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h800dp") // wider screens never idle with a text field in a dialog (Robolectric)
class SettingsScreenTest {
    @get:Rule(order = 0)
    val host = ComponentActivityRule()
    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * Built once per test instance over its own seeded database, which close() shuts after each
     * test.
     */
    private val vm = MainViewModel(ElteNorRepository(openSeededDatabase()))

    @After
    fun close() {
        closeDatabase()
    }

    private fun show() = compose.setContent { SettingsScreen(vm) {} }
    /** Scrolls the screen's column, then the chip row if any, to the node and clicks it. */
    private fun tap(node: SemanticsMatcher) {
        compose.onAllNodes(hasScrollAction())[0].performScrollToNode(node)
        // [0] takes the first match, so a text that also appears elsewhere still resolves to a
        // single node.
        compose.onAllNodes(node)[0].performScrollTo().performClick()
    }
    /**
     * A substring match lets a short label such as "PIN" find a node whose text holds more than
     * that.
     */
    private fun tap(text: String) = tap(hasText(text, substring = true))
    private fun choose(chip: String) {
        tap(chip)
        // Selection can show a frame after the click, so the assertion is retried and its failure
        // swallowed until the chip reports itself selected.
        waitUntil { runCatching { compose.onNodeWithText(chip).assertIsSelected() }.isSuccess }
    }
    /** The settings as stored, read through a database opened afresh (a restore closes the old one). */
    private fun stored(): Map<String, String> = runBlocking { ElteNorRepository(openSeededDatabase()).getSettingsMap() }

    @Test
    fun setsAPinLockWithTwoQuestions() {
        show()
        tap("PIN")
        // The PIN is keyed twice, to set it and then to confirm it; the continue button is pressed
        // only after the first pass.
        repeat(2) {
            "1234".forEach { compose.onNodeWithText("$it").performScrollTo().performClick() }
            if (it == 0) compose.onNodeWithText("ادامه ←").performClick()
        }
        // The spaces around " Tehran " are stored trimmed, as the expected "Tehran" below shows.
        compose.onAllNodesWithText("پاسخ...")[0].performTextInput(" Tehran ")
        compose.onAllNodesWithText("پاسخ...")[1].performTextInput("Rex")
        compose.onNodeWithText("قفل کردن").performClick()
        waitUntil { compose.onAllNodesWithText("قفل فعال است").fetchSemanticsNodes().isNotEmpty() }
        val s = stored()
        // The first two entries of SecurityQuestions end up as lock_q1 and lock_q2, each followed
        // by its answer.
        assertEquals(listOf("true", "pin", "1234", SecurityQuestions[0], "Tehran", SecurityQuestions[1], "Rex"),
            listOf("lock_enabled", "lock_type", "lock_secret", "lock_q1", "lock_a1", "lock_q2", "lock_a2").map { s[it] })
        // Opening another type's setup and cancelling it keeps the stored type with its secret.
        tap(L10n.t("pattern"))
        // Cancels the pattern setup that the tap opened.
        compose.onNodeWithText("لغو").performClick()
        assertEquals("pin", stored()["lock_type"])
    }

    @Test
    fun storesTheGradientStyleAndTheTheme() {
        show()
        choose("سبز")
        choose(L10n.t("gradient"))
        // The gradient swatches are the only clickable nodes without a role or text.
        val swatch = SemanticsMatcher("swatch") {
            SemanticsActions.OnClick in it.config && SemanticsProperties.Role !in it.config && SemanticsProperties.Text !in it.config
        }
        tap(swatch)
        // Waits on the view model before reading storage, because the swatch's write lands
        // asynchronously.
        waitUntil { vm.settings.value["gradient_style"] == "3-Color Splash" }
        assertEquals(listOf("green", "gradient", "3-Color Splash"), stored().let { s -> listOf(s["theme"], s["mark_style"], s["gradient_style"]) })
    }

    @Test
    fun restoresABackupFromTheList() {
        show()
        choose("سبز")
        // The backup taken here holds theme green; red is chosen afterwards, so finding green
        // after the restore proves the backup was applied.
        tap(L10n.t("save_to_downloads"))
        choose("قرمز")
        tap("لیست بک‌آپ‌های موجود")
        compose.onNode(hasText("eltenor_backup_", substring = true)).performClick()
        assertEquals(L10n.t("restore_ok"), ShadowToast.getTextOfLatestToast())
        // A successful restore finishes the activity.
        assert(compose.activity.isFinishing)
        assertEquals("green", stored()["theme"])
    }

    @Test
    fun refusesAFileThatIsNoBackup() {
        show()
        val file = File(compose.activity.cacheDir, "notes.zip")
        // A valid zip with one text entry, so the file opens as an archive but is no backup of
        // this app.
        ZipOutputStream(file.outputStream()).use { it.putNextEntry(ZipEntry("notes.txt")); it.write("not a backup of this app".repeat(9).toByteArray()) }
        tap(L10n.t("restore"))
        // The restore button starts a picker for a result, and the test answers it with the file's
        // Uri as though the file had been picked.
        val picker = shadowOf(compose.activity).nextStartedActivityForResult
        shadowOf(compose.activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        compose.waitForIdle()
        assertEquals(L10n.t("restore_fail"), ShadowToast.getTextOfLatestToast())
        // Unlike a successful restore, a refusal leaves the activity running.
        assertFalse(compose.activity.isFinishing)
    }

    @Test
    fun uploadsToTheCloudAndRestoresFromItSignedInOnce() {
        // Lets the test drop the screen from composition and bring it back while keeping the same
        // view model.
        var open by mutableStateOf(true)
        compose.setContent { if (open) SettingsScreen(vm) {} }
        tap("ورود با جیمیل")
        val signIn = shadowOf(compose.activity).nextStartedActivityForResult
        val account = shadowOf(Robolectric.buildActivity(SignInStandInActivity::class.java, signIn.intent).setup().get())
        shadowOf(compose.activity).receiveResult(signIn.intent, account.resultCode, account.resultIntent)
        compose.onNodeWithText("حساب: teacher@gmail.com").assertExists()
        choose("سبز")
        tap("ذخیره روی ابر")
        waitUntil { compose.onAllNodesWithText(L10n.t("backup_ok")).fetchSemanticsNodes().isNotEmpty() }
        // Leaving settings and coming back keeps the account signed in.
        open = false; compose.waitForIdle(); open = true
        compose.onNodeWithText("حساب: teacher@gmail.com").assertExists()
        choose("قرمز")
        tap("بازیابی از ابر")
        // A cloud restore also finishes the activity; green in storage shows the uploaded settings
        // replaced red.
        waitUntil { compose.activity.isFinishing }
        assertEquals("green", stored()["theme"])
    }
}
