/*
 * Checks the data layer against the app's own Room database under Robolectric. Each test instance
 * opens the seeded database through openSeededDatabase and reads and writes through
 * ElteNorRepository, or through a DAO where the repository has no such call. close() shuts the
 * database once Room's background work has ended. The tests cover first-open seeding, single
 * creation of the database, settings defaults, archiving, attendance and fee reports, the flexible
 * and free-time systems, the weekly table, and opening a file at schema version 6. Two tests close
 * the database themselves and open a new instance, which close() then ends.
 */
package com.eltenor.app.data

import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import com.eltenor.app.data.local.AppDatabase
import com.eltenor.app.closeDatabase
import com.eltenor.app.openSeededDatabase
import com.eltenor.app.data.local.entity.ClassEntity
import com.eltenor.app.data.local.entity.FreeClassEntity
import com.eltenor.app.data.local.entity.FreeStudentEntity
import com.eltenor.app.data.local.entity.StudentEntity
import com.eltenor.app.data.repository.ElteNorRepository
import com.eltenor.app.utils.PersianUtils
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    private val db = openSeededDatabase()
    private val repo = ElteNorRepository(db)

    @After
    fun close() = closeDatabase()

    private fun termClass(name: String) = ClassEntity(name = name, numWeeks = 12, startTime = "10:00", creationDate = "2024-01-01 10:00")

    /**
     * The seven flexible days come back in daysOfWeek order, and onboarding_done starts as
     * "false", the key openSeededDatabase waits for.
     */
    @Test
    fun freshDatabaseSeedsSettingsAndOneFlexibleDayPerWeekday() = runBlocking {
        val days = repo.getFlexibleDays().first()
        assertEquals(PersianUtils.daysOfWeek, days.map { it.dayOfWeek })
        assertEquals("blue", repo.getSetting("theme"))
        assertEquals("false", repo.getSetting("onboarding_done"))
    }

    @Test
    fun twoFirstCallsAtOnceGetOneDatabase() {
        // Closing first makes the next getInstance create the database, so the two threads below
        // race on that creation.
        closeDatabase()
        val start = java.util.concurrent.CountDownLatch(1)
        val threads = java.util.concurrent.Executors.newFixedThreadPool(2)
        val calls = List(2) { threads.submit<AppDatabase> { start.await(); AppDatabase.getInstance(context) } }
        // The latch lets both tasks call getInstance at the same moment; assertSame then shows
        // that both got one object.
        start.countDown()
        assertSame(calls[0].get(), calls[1].get())
        threads.shutdown()
    }

    @Test
    fun settingsMapLayersStoredValuesOverDefaults() = runBlocking {
        repo.setSetting("theme", "green")
        repo.setSetting("lock_enabled", "true")
        val map = repo.getSettingsMap()
        assertEquals("green", map["theme"])
        assertEquals("true", map["lock_enabled"])
        // calendar_type was never stored, yet the map holds "shamsi", so getSettingsMap fills
        // unset keys from defaults.
        assertEquals("shamsi", map["calendar_type"])
    }

    @Test
    fun termClassArchiveRestoreAndDeleteWithItsStudents() = runBlocking {
        val id = repo.insertClass(termClass("A"))
        repo.insertStudent(StudentEntity(classId = id, name = "Sara", phone = "0912"))
        repo.archiveClass(id)
        assertEquals(listOf("A"), repo.getArchivedClasses().first().map { it.name })
        assertEquals(0, repo.getActiveClasses().first().size)
        repo.restoreClass(id)
        assertEquals(listOf("A"), repo.getActiveClasses().first().map { it.name })
        // No contact is left after the delete although Sara had a phone, so deleting a class
        // removes its students with it.
        repo.deleteClass(id)
        assertEquals(0, repo.getAllClasses().first().size)
        assertEquals(0, repo.getContactList().size)
    }

    @Test
    fun attendanceSetTwiceKeepsOneRow() = runBlocking {
        // No class row has id 1 here, and inserting the student still succeeds.
        val sid = repo.insertStudent(StudentEntity(classId = 1, name = "Ali"))
        repo.setAttendance(sid, 2, "شنبه", true)
        // The second call for the same student, week and day replaces the first, leaving a single
        // row for week 2 with the last value.
        repo.setAttendance(sid, 2, "شنبه", false)
        repo.setAttendance(sid, 3, "شنبه", true)
        val rows = repo.getAttendanceByStudent(sid).first()
        assertEquals(listOf(2 to false, 3 to true), rows.map { it.weekNumber to it.present })
    }

    @Test
    fun contactListMergesBothSystemsSortedByName() = runBlocking {
        repo.insertStudent(StudentEntity(classId = 1, name = "Zahra", phone = "0911"))
        repo.insertStudent(StudentEntity(classId = 1, name = "Nophone"))
        val fc = repo.insertFreeClass(FreeClassEntity(dayOfWeek = "شنبه", name = "F", creationDate = ""))
        repo.insertFreeStudent(FreeStudentEntity(classId = fc, name = "Amir", phone = "0935"))
        val list = repo.getContactList()
        // Nophone is left out for lacking a phone; Amir from the free-time system sorts before
        // Zahra from the term system, and each entry keeps its source label.
        assertEquals(listOf("Amir", "Zahra"), list.map { it.name })
        assertEquals(listOf("تایم آزاد", "ترمی"), list.map { it.source })
    }

    @Test
    fun reportsCountAttendanceAndFeesFromText() = runBlocking {
        val id = repo.insertClass(termClass("A"))
        val s1 = repo.insertStudent(StudentEntity(classId = id, name = "a", fee = "1,500 تومان", feePaid = true))
        repo.insertStudent(StudentEntity(classId = id, name = "b", fee = "700"))
        // s1 is present in 3 of 4 weeks, which gives the 75.0 rate below; b has no attendance rows
        // and leaves the rate unchanged.
        repo.setAttendance(s1, 1, "شنبه", true)
        repo.setAttendance(s1, 2, "شنبه", true)
        repo.setAttendance(s1, 3, "شنبه", true)
        repo.setAttendance(s1, 4, "شنبه", false)
        val term = repo.getTermReport()
        assertEquals(75.0, term["attendance_rate"])
        // The fee text "1,500 تومان" counts as 1500, so the amount is read from free text with the
        // separator and unit ignored.
        assertEquals(1, term["fee_paid_count"]); assertEquals(1500L, term["fee_paid_sum"])
        assertEquals(1, term["fee_unpaid_count"]); assertEquals(700L, term["fee_unpaid_sum"])
        assertEquals(listOf("A"), term["recent_classes"])

        val fc = repo.insertFreeClass(FreeClassEntity(dayOfWeek = "یکشنبه", name = "F", creationDate = ""))
        repo.insertFreeStudent(FreeStudentEntity(classId = fc, name = "c", fee = "200", feePaid = true))
        // The archived student d counts only in free_archived_students, so free_students is 1, for
        // c alone.
        repo.insertFreeStudent(FreeStudentEntity(classId = fc, name = "d", isArchived = true))
        val free = repo.getFreeReport()
        assertEquals(1, free["free_classes"]); assertEquals(1, free["free_students"])
        assertEquals(200L, free["free_fee_paid_sum"]); assertEquals(1, free["free_archived_students"])
        assertEquals(listOf("F"), free["free_recent_classes"])
    }

    @Test
    fun flexibleAttendanceCyclesAndSlotsAreEndDated() = runBlocking {
        // This day is inserted through the DAO, apart from the seven seeded ones, so its students
        // and slots start empty.
        val dayId = db.flexibleDayDao().insert(com.eltenor.app.data.local.entity.FlexibleDayEntity(dayOfWeek = "x", createdAt = ""))
        repo.addFlexibleStudent(dayId, "S")
        val student = repo.getFlexibleStudents(dayId).first().single()
        repo.addTimeSlot(dayId, "08:00", "09:00")
        val slot = repo.getCurrentTimeSlots(dayId).single()
        val today = PersianUtils.todayGregorian()
        val status = { runBlocking { db.flexibleAttendanceDao().getRecord(student.id, slot.id, today)?.status } }
        // Each cycle steps the record from none to present to finished and back to none; the last
        // step removes it, so getRecord returns null.
        repo.cycleAttendance(student.id, slot.id, today); assertEquals("present", status())
        repo.cycleAttendance(student.id, slot.id, today); assertEquals("finished", status())
        assertEquals(listOf(0 to 1), repo.getDayReport(dayId).map { it.presentCount to it.finishedCount })
        repo.cycleAttendance(student.id, slot.id, today); assertNull(status())

        // Replacing slots end-dates the old slot at yesterday instead of deleting it: getTimeSlots
        // still returns it, while the current slots and today's active slots are only the two new
        // ones.
        repo.replaceTimeSlots(dayId, listOf("10:00" to "11:00", "11:00" to "12:00"))
        val all = repo.getTimeSlots(dayId).first()
        assertEquals(PersianUtils.yesterdayGregorian(), all.single { it.id == slot.id }.effectiveTo)
        assertEquals(listOf("10:00", "11:00"), repo.getCurrentTimeSlots(dayId).map { it.startTime })
        assertEquals(2, repo.getActiveSlotsForDate(dayId, today).size)
    }

    @Test
    fun freeAttendanceSetAndCleared() = runBlocking {
        val fc = repo.insertFreeClass(FreeClassEntity(dayOfWeek = "شنبه", name = "F", creationDate = ""))
        val sid = repo.insertFreeStudent(FreeStudentEntity(classId = fc, name = "c"))
        repo.setFreeAttendance(sid, "2024-03-23", true)
        // Marking present stores a row for the date; marking absent removes that row rather than
        // storing false.
        assertEquals(listOf("2024-03-23"), repo.getFreeAttendance(sid).map { it.date })
        repo.setFreeAttendance(sid, "2024-03-23", false)
        assertEquals(0, repo.getFreeAttendance(sid).size)
    }

    @Test
    fun weeklyHoursOrderAndCellsAreReplaced() = runBlocking {
        repo.insertWeeklyHour("first")
        repo.insertWeeklyHour("second")
        val hours = repo.getWeeklyHours().first()
        assertEquals(listOf("first" to 0, "second" to 1), hours.map { it.label to it.sortOrder })
        repo.upsertWeeklyEntry("شنبه", hours[0].id, "math")
        // sortOrder follows insertion order from 0; a second write to the same day and hour
        // replaces the cell text, and a blank one removes the cell.
        repo.upsertWeeklyEntry("شنبه", hours[0].id, "physics")
        assertEquals(listOf("physics"), repo.getWeeklyEntries().first().map { it.text })
        repo.upsertWeeklyEntry("شنبه", hours[0].id, " ")
        assertEquals(0, repo.getWeeklyEntries().first().size)
    }

    @Test
    fun databaseFromVersion6MigratesAndOpens() {
        // This first query makes Room create the file before it is closed and edited with plain
        // SQLite.
        runBlocking { repo.getSettingsMap() }
        closeDatabase()
        // Turn the file back into a version 6 one: drop what the migrations 6→13 add.
        val file = context.getDatabasePath("eltenor.db")
        SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READWRITE).use { old ->
            listOf("weekly_entries", "weekly_hours", "free_class_notes", "free_attendance", "free_students",
                "free_classes", "note_folders").forEach { old.execSQL("DROP TABLE $it") }
            // The columns that later versions add are dropped table by table, so the file matches
            // the version 6 schema.
            mapOf("reminders" to listOf("scope", "className"),
                "classes" to listOf("startDate", "classDays", "keepPastActive"),
                "students" to listOf("isArchived", "phone"),
                "notes" to listOf("folderId", "bgColor", "bgImage", "inputMode", "drawPath", "isArchived"))
                .forEach { (t, cols) -> cols.forEach { old.execSQL("ALTER TABLE $t DROP COLUMN $it") } }
            // The row uses only version 6 columns and has isArchived 0, so it later shows among
            // the active classes.
            old.execSQL("INSERT INTO classes (name, numWeeks, day, startTime, endTime, creationDate, notes, isArchived, holidays) VALUES ('Old', 10, '', '9', '', '', '', 0, '')")
            // Setting the version to 6 makes Room run its migrations from 6 on the next open
            // instead of taking the file as current.
            old.version = 6
        }
        val migrated = ElteNorRepository(AppDatabase.getInstance(context))
        runBlocking {
            val old = migrated.getActiveClasses().first().single()
            // The migrated row gets classDays "all", and the free-class tables exist again, as the
            // insert and the count show.
            assertEquals("Old" to "all", old.name to old.classDays)
            migrated.insertFreeClass(FreeClassEntity(dayOfWeek = "شنبه", name = "F", creationDate = ""))
            assertEquals(1, migrated.freeClassCount())
        }
    }
}
