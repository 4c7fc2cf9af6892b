// The app started as its users start it: MainActivity with onboarding, the lock and the navigation.
package com.eltenor.app

import android.Manifest
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import com.eltenor.app.data.local.entity.ClassEntity
import com.eltenor.app.data.local.entity.FreeClassEntity
import com.eltenor.app.data.repository.ElteNorRepository
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * Each test launches MainActivity itself after writing settings into the seeded database, so those
 * settings decide whether onboarding, the lock screen or home comes first.
 */
@RunWith(RobolectricTestRunner::class)
// The app package is instrumented so that its clock (System.currentTimeMillis) is Robolectric's.
@Config(qualifiers = "w320dp-h800dp", instrumentedPackages = ["com.eltenor.app"])
class MainActivityTest {
    /**
     * The rule is empty because ActivityScenario, not the rule, launches the activity; the rule
     * only reaches the Compose content of whichever activity is running.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * The repository is built with the test instance, so the database is open and seeded before
     * any test writes settings or classes through it.
     */
    private val repo = ElteNorRepository(openSeededDatabase())
    private var scenario: ActivityScenario<MainActivity>? = null

    /**
     * The activity closes first; then closeDatabase waits for Room's queued work to end before it
     * closes the database.
     */
    @After
    fun close() {
        scenario?.close()
        closeDatabase()
    }

    private fun start() = ActivityScenario.launch(MainActivity::class.java).also { scenario = it }
    private fun shows(text: String) = waitUntil(text) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    /**
     * This taps the first match, because one text can sit on several nodes, such as the first home
     * card, whose words are also what shows() waits for as the sign of home.
     */
    private fun tap(text: String) = compose.onAllNodesWithText(text).onFirst().performClick()
    /**
     * The suspending writes run to completion on the test thread, so a test calls this before
     * start() and the activity sees the values at launch.
     */
    private fun set(vararg settings: Pair<String, String>) = runBlocking { settings.forEach { (k, v) -> repo.setSetting(k, v) } }
    /**
     * This waits for the lock screen, taps each PIN digit as the key labelled with that character,
     * confirms, and then waits for home.
     */
    private fun unlockWith(pin: String) {
        shows("قفل برنامه")
        pin.forEach { tap("$it") }
        tap("ورود")
        shows("کلاس‌های ترمی")
    }

    @Test
    fun firstStartShowsOnboardingThenHomeAndASecondStartGoesStraightHome() {
        // The launch asks for exactly one permission, notifications; single() fails if any other
        // permission is requested with it.
        start().onActivity {
            assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(it).lastRequestedPermission.requestedPermissions.single())
        }
        shows("متوجه شدم")
        tap("متوجه شدم")
        shows("کلاس‌های ترمی")
        // Closing and relaunching checks that finished onboarding is stored, not merely held by
        // the activity.
        scenario!!.close()
        start()
        shows("کلاس‌های ترمی")
        compose.onNodeWithText("متوجه شدم").assertDoesNotExist()
    }

    @Test
    fun withTheLockOnTheLockScreenComesFirstAndTheRightPinOpensHome() {
        set("onboarding_done" to "true", "lock_enabled" to "true", "lock_type" to "pin", "lock_secret" to "2468")
        start()
        unlockWith("2468")
        compose.onNodeWithText("قفل برنامه").assertDoesNotExist()
    }

    /**
     * A lock_timeout of "1" must outlast 30 seconds away but not 2 minutes, as the two halves
     * below check.
     */
    @Test
    fun returningAfterTheLockTimeoutShowsTheLockScreenAgain() {
        set("onboarding_done" to "true", "lock_enabled" to "true", "lock_type" to "pin", "lock_secret" to "1357", "lock_timeout" to "1")
        start()
        unlockWith("1357")
        // Back within the timeout: still open.
        scenario!!.moveToState(Lifecycle.State.CREATED)
        // The activity is stopped but not destroyed; idling for 30 s moves the clock the app reads
        // before it resumes.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        scenario!!.moveToState(Lifecycle.State.RESUMED)
        shows("کلاس‌های ترمی")
        compose.onNodeWithText("قفل برنامه").assertDoesNotExist()
        // Back after it: the lock screen again.
        scenario!!.moveToState(Lifecycle.State.CREATED)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))
        scenario!!.moveToState(Lifecycle.State.RESUMED)
        shows("قفل برنامه")
    }

    @Test
    fun homeOpensEveryDestination() {
        set("onboarding_done" to "true")
        // The sections need something to open: one active term class, one class archived at once
        // through the id insertClass returns, and a free class on the first weekday.
        runBlocking { repo.insertClass(ClassEntity(name = "ریاضی ۱", numWeeks = 8, startTime = "10:00", creationDate = "")) }
        runBlocking { repo.archiveClass(repo.insertClass(ClassEntity(name = "قدیمی", numWeeks = 8, startTime = "", creationDate = ""))) }
        runBlocking { repo.insertFreeClass(FreeClassEntity(dayOfWeek = "شنبه", name = "گیتار", creationDate = "")) }
        start()
        shows("کلاس‌های ترمی")
        val back = { scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() } }
        // From home: each section, then the destinations reached inside it.
        fun section(card: String, title: String, inside: () -> Unit = {}) {
            // The home list is scrolled to each card first, since the 320×800 dp screen need not
            // fit them all.
            compose.onNode(hasScrollAction()).performScrollToNode(hasText(card))
            tap(card)
            // The first card's text is also home's marker, so leaving home shows up as no
            // clickable node with that text remaining, not as the text disappearing.
            waitUntil("$card opened") { compose.onAllNodes(hasText("کلاس‌های ترمی") and hasClickAction()).fetchSemanticsNodes().isEmpty() }
            shows(title); inside(); back(); shows("کلاس‌های ترمی")
        }
        section("کلاس‌های ترمی", "مدیریت کلاس‌ها") {
            tap("ریاضی ۱"); shows("حضور و غیاب")
            compose.onNodeWithContentDescription("یادآورها").performClick(); shows("یادآورهای ریاضی ۱")
            back(); shows("حضور و غیاب"); back(); shows("مدیریت کلاس‌ها")
        }
        section("تایم آزاد", "شنبه") {
            tap("شنبه"); shows("گیتار")
            tap("گیتار"); shows("شاگردان")
            compose.onNodeWithContentDescription("یادآورها").performClick(); shows("یادآورهای گیتار")
            // The third back leaves the day's class list for the weekday list; the section's own
            // back then returns home.
            back(); shows("شاگردان"); back(); shows("گیتار"); back()
        }
        section("سیستم منعطف", "سیستم منعطف")
        section("برنامه هفتگی", "برنامه هفتگی")
        section("دفترچه یادداشت", "دفترچه یادداشت")
        section("یادآورها", "یادآورها")
        section("مخاطبین", "مخاطبین")
        // The archive lists the archived class by name, and opening it reaches the same screen an
        // active class opens to.
        section("آرشیو", "قدیمی") { tap("قدیمی"); shows("حضور و غیاب"); back(); shows("قدیمی") }
        section("گزارش‌ها", "گزارش کلاس‌های ترمی") {
            tap("گزارش کلاس‌های ترمی"); shows("نمای کلی ترمی"); back()
            tap("گزارش کلاس‌های تایم آزاد"); shows("نمای کلی تایم آزاد"); back()
        }
        section("تنظیمات", "تم‌ها")
    }
}
