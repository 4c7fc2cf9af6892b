package com.eltenor.app

import androidx.test.core.app.ApplicationProvider
import com.eltenor.app.data.local.AppDatabase
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

// Helpers shared by the tests.

/** Opens the app's database as the app does and waits until its first-open seeding is done. */
fun openSeededDatabase(): AppDatabase {
    val db = AppDatabase.getInstance(ApplicationProvider.getApplicationContext())
    runBlocking {
        repeat(250) {
            if (db.flexibleDayDao().getAllDays().first().size >= 7 && db.settingDao().getSetting("onboarding_done") != null) return@runBlocking
            delay(20)
        }
    }
    return db
}

/** Runs the main looper (where view models work) until the condition holds, or fails after 10 s. */
fun waitUntil(what: String = "condition", condition: () -> Boolean) {
    // Counted rather than timed: a test may run on Robolectric's clock, which only moves on demand.
    repeat(1000) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(10)
    }
    throw AssertionError("timed out waiting for $what")
}

/**
 * Registers androidx's ComponentActivity with Robolectric's package manager, which
 * createComposeRule() launches: use it as @get:Rule(order = 0) before the compose rule.
 */
class ComponentActivityRule : org.junit.rules.TestWatcher() {
    override fun starting(description: org.junit.runner.Description) {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        org.robolectric.Shadows.shadowOf(context.packageManager).addActivityIfNotPresent(
            android.content.ComponentName(context, androidx.activity.ComponentActivity::class.java))
    }
}
