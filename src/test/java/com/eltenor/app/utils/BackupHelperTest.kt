/*
 * Tests the two backups BackupHelper takes without being asked: one on an app upgrade and one once
 * a day. Both run against a seeded database and Robolectric's application context. The upgrade
 * test writes a setting, backs up, overwrites it and then restores. It reads the value back
 * through a newly opened database. The daily test fakes five older automatic backups and checks
 * which files survive, and in what order. closeDatabase runs after each test, so each test builds
 * its repository on a freshly opened seeded database.
 */
package com.eltenor.app.utils

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.eltenor.app.data.repository.ElteNorRepository
import com.eltenor.app.closeDatabase
import com.eltenor.app.openSeededDatabase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The backups the app takes by itself at start: on an upgrade, and once a day. */
@RunWith(RobolectricTestRunner::class)
class BackupHelperTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val repo = ElteNorRepository(openSeededDatabase())

    @After
    fun close() {
        closeDatabase()
    }

    @Test
    fun anUpgradeBacksUpTheDatabaseWithItsLatestWrites() {
        // The stored version code 1 differs from the package's version code 2 set below; this
        // difference is the upgrade case, and without it the backup would be null and the !! would
        // throw.
        context.getSharedPreferences("eltenor_backup_prefs", Context.MODE_PRIVATE).edit().putInt("last_version_code", 1).commit()
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).longVersionCode = 2
        runBlocking { repo.setSetting("theme", "green") }
        val backup = BackupHelper.emergencyBackupOnUpgrade(context)!!
        // This later write is the one the restore must undo; the check then reads through a new
        // repository, so it sees the restored file.
        runBlocking { repo.setSetting("theme", "red") }
        assertTrue(BackupHelper.restoreFromFile(context, backup))
        assertEquals("green", runBlocking { ElteNorRepository(openSeededDatabase()).getSettingsMap()["theme"] })
    }

    @Test
    fun theDailyBackupRunsOnceADayAndKeepsTheFiveNewest() {
        // Names dated 2020 with modification times 1 to 5 seconds make these five older than
        // today's backup.
        val old = (1..5).map { File(BackupHelper.internalBackupDir(context), "eltenor_auto_2020010${it}_000000.zip").apply { writeText("x"); setLastModified(it * 1000L) } }
        val today = BackupHelper.autoBackupIfNeeded(context)!!
        // A second call on the same day returns null.
        assertNull(BackupHelper.autoBackupIfNeeded(context))
        // Newest first: today's file, then the old ones from fifth down to second; the oldest is
        // gone, leaving five.
        assertEquals(listOf(today) + old.drop(1).reversed(), BackupHelper.listAllBackups(context).filter { it.isAuto }.map { it.file })
    }
}
