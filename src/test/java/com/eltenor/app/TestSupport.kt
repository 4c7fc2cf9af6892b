package com.eltenor.app

import android.os.Handler
import android.os.Looper
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.TaskExecutor
import androidx.test.core.app.ApplicationProvider
import com.eltenor.app.data.local.AppDatabase
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

// Helpers shared by the tests.

/** Opens the app's database as the app does and waits until its first-open seeding is done. */
fun openSeededDatabase(): AppDatabase {
    ArchTaskExecutor.getInstance().setDelegate(RoomWork)
    val db = AppDatabase.getInstance(ApplicationProvider.getApplicationContext())
    runBlocking {
        repeat(250) {
            if (db.flexibleDayDao().getAllDays().first().size >= 7 && db.settingDao().getSetting("onboarding_done") != null) return@runBlocking
            delay(20)
        }
    }
    return db
}

/**
 * Room's background threads (ArchTaskExecutor's disk IO), with the work handed to them counted. A
 * view model's flows and stats re-query there after a test's last write; closing the database under
 * such a query makes it fail in the background, and kotlinx-coroutines-test then fails the next test.
 */
private object RoomWork : TaskExecutor() {
    private val threads = Executors.newFixedThreadPool(4) { Thread(it).apply { isDaemon = true } }
    val pending = AtomicInteger()
    override fun executeOnDiskIO(runnable: Runnable) {
        pending.incrementAndGet()
        threads.execute { try { runnable.run() } finally { pending.decrementAndGet() } }
    }
    override fun postToMainThread(runnable: Runnable) { Handler(Looper.getMainLooper()).post(runnable) }
    override fun isMainThread() = Looper.getMainLooper().isCurrentThread
}

/** Closes the app's database once Room's work for it has ended: none for 100 ms, the main looper run. */
fun closeDatabase() {
    var quiet = 0
    waitUntil("Room's work ended") { if (RoomWork.pending.get() == 0) quiet++ else quiet = 0; quiet >= 10 }
    AppDatabase.closeInstance()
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
