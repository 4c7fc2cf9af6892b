package com.eltenor.app

import androidx.test.core.app.ApplicationProvider
import com.eltenor.app.data.local.AppDatabase
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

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
