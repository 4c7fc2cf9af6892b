/*
 * Tests MainViewModel, FreeTimeViewModel and FlexibleViewModel on Robolectric against a seeded
 * database, without any UI. Each test calls view-model methods and then polls their state flows
 * with waitUntil, because the work lands on coroutines. Where storage matters, the test reads the
 * repository directly. termClass builds a term class with a chosen start date and week count, and
 * daysFromToday formats dates relative to today.
 */
package com.eltenor.app.ui.viewmodel

import com.eltenor.app.data.local.entity.ClassEntity
import com.eltenor.app.data.local.entity.FreeClassEntity
import com.eltenor.app.data.repository.ElteNorRepository
import com.eltenor.app.closeDatabase
import com.eltenor.app.openSeededDatabase
import com.eltenor.app.utils.PersianUtils
import com.eltenor.app.waitUntil
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ViewModelsTest {
    private val repo = ElteNorRepository(openSeededDatabase())
    /**
     * The name each day's open class gets. Clashing archived copies get a Persian numeral suffix,
     * as the last tests expect.
     */
    private val open = FreeTimeViewModel.OPEN_CLASS_NAME

    @After
    fun close() = closeDatabase()

    private fun daysFromToday(days: Int): String = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        .format(Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, days) }.time)

    private fun termClass(startDate: String, weeks: Int) =
        ClassEntity(id = 1, name = "A", numWeeks = weeks, startTime = "10", creationDate = "", startDate = startDate)

    @Test
    fun selectClassGuessesTheCurrentWeek() {
        val vm = MainViewModel(repo)
        // Tuesday of the week two weeks back: the Saturday before today, less 14 days, plus 3.
        val back = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7)
        // This week's Saturday is today - back; 14 days earlier is a Saturday two weeks back, and
        // 3 more days is that week's Tuesday. So today falls in week 3 of 12. With only 2 weeks
        // the guess is capped at 2, and a start 10 days ahead gives week 1.
        vm.selectClass(termClass(daysFromToday(-back - 14 + 3), 12))
        assertEquals(3, vm.selectedWeek.value)
        vm.selectClass(termClass(daysFromToday(-back - 14 + 3), 2))
        assertEquals(2, vm.selectedWeek.value)
        vm.selectClass(termClass(daysFromToday(10), 12))
        assertEquals(1, vm.selectedWeek.value)
    }

    @Test
    fun toggleAttendanceStoresTheNegationOfWhatWasShown() {
        val vm = MainViewModel(repo)
        // Inserted with an empty start date; copy(id = 0) lets the database assign the class id.
        val cls = runBlocking { repo.insertClass(termClass("", 12).copy(id = 0)) }
        val sid = runBlocking { repo.insertStudent(com.eltenor.app.data.local.entity.StudentEntity(classId = cls, name = "S")) }
        vm.selectClass(termClass("", 12).copy(id = cls))
        // Waits until the attendance map has loaded the student.
        waitUntil("students") { vm.attendanceMap.value.containsKey(sid) }
        // currentPresent is what the screen showed, so false stores present and true afterwards
        // stores absent. Only one row remains in the repository.
        vm.toggleAttendance(sid, 1, "شنبه", currentPresent = false)
        waitUntil("present") { vm.attendanceMap.value[sid]?.singleOrNull()?.present == true }
        vm.toggleAttendance(sid, 1, "شنبه", currentPresent = true)
        waitUntil("absent") { vm.attendanceMap.value[sid]?.singleOrNull()?.present == false }
        assertEquals(listOf(false), runBlocking { repo.getAttendanceByStudent(sid).first().map { it.present } })
    }

    @Test
    fun twoQuickTogglesOnTwoStudentsBothShow() {
        val vm = MainViewModel(repo)
        val cls = runBlocking { repo.insertClass(termClass("", 12).copy(id = 0)) }
        val ids = runBlocking { listOf("S", "T").map { repo.insertStudent(com.eltenor.app.data.local.entity.StudentEntity(classId = cls, name = it)) } }
        vm.selectClass(termClass("", 12).copy(id = cls))
        waitUntil("students") { vm.attendanceMap.value.keys == ids.toSet() }
        // Both toggles are fired back to back without waiting, so their coroutines overlap.
        ids.forEach { vm.toggleAttendance(it, 1, "شنبه", currentPresent = false) }
        // Both taps' coroutines step on together: each step's database work ends before the main looper runs.
        repeat(20) { Thread.sleep(50); org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle() }
        waitUntil("both present") { ids.all { vm.attendanceMap.value[it]?.singleOrNull()?.present == true } }
    }

    @Test
    fun openClassIsCreatedOnceRenamedOnArchiveAndOnRestore() {
        val vm = FreeTimeViewModel(repo)
        val day = "شنبه"
        val names = { runBlocking { repo.getFreeClassesByDay(day).first().map { it.name } } }
        vm.addStudentToOpenClass(day, "a")
        // The first add creates the open class and the second add reuses it, leaving one name.
        waitUntil("open class") { names() == listOf(open) }
        vm.addStudentToOpenClass(day, "b")
        waitUntil("second student") { runBlocking { repo.freeStudentCount() } == 2 }
        assertEquals(listOf(open), names())

        vm.archiveClass(runBlocking { repo.getFreeClassesByDay(day).first().single() })
        waitUntil("archived") { names().isEmpty() }
        // Archiving renames the class with the suffix ۱.
        assertEquals(listOf("$open ۱"), runBlocking { repo.getFreeClassesArchivedByDay(day).first().map { it.name } })

        // An archived class still named «کلاس آزاد» is renamed when the day has one again.
        vm.addStudentToOpenClass(day, "c")
        waitUntil("new open class") { names() == listOf(open) }
        // Inserts an archived class that still has the plain name. Restoring it while the day has
        // an open class renames it with the suffix ۲.
        val old = runBlocking { repo.insertFreeClass(FreeClassEntity(dayOfWeek = day, name = open, creationDate = "", isArchived = true)) }
        vm.restoreClass(runBlocking { repo.getFreeClass(old)!! })
        waitUntil("restored") { names().size == 2 }
        assertEquals(listOf(open, "$open ۲"), names())
    }

    @Test
    fun freeAttendanceShowsAgainWhenTheClassIsSelectedAnew() {
        val vm = FreeTimeViewModel(repo)
        val a = runBlocking { repo.insertFreeClass(FreeClassEntity(dayOfWeek = "شنبه", name = "A", creationDate = "")) }
        val b = runBlocking { repo.insertFreeClass(FreeClassEntity(dayOfWeek = "شنبه", name = "B", creationDate = "")) }
        vm.addStudent(a, "s")
        // addStudent and loadClass are called without waiting between them.
        vm.loadClass(a)
        waitUntil("student") { vm.students.value.size == 1 }
        val sid = vm.students.value.single().id
        waitUntil("loaded") { vm.attendanceMap.value.containsKey(sid) }
        // Attendance is keyed by date string, and the map holds the set of present dates per
        // student.
        vm.toggleAttendance(sid, "2024-03-23", currentlyPresent = false)
        waitUntil("marked") { vm.attendanceMap.value[sid] == setOf("2024-03-23") }
        vm.loadClass(b)
        // Loading class b clears a's marks from the map.
        waitUntil("other class") { vm.attendanceMap.value.isEmpty() }
        // A fresh view model, as after a restart, loads the stored marks too.
        val fresh = FreeTimeViewModel(repo)
        fresh.loadClass(a)
        vm.loadClass(a)
        waitUntil("marks back") { vm.attendanceMap.value[sid] == setOf("2024-03-23") && fresh.attendanceMap.value[sid] == setOf("2024-03-23") }
    }

    @Test
    fun monthShiftMovesTheWeekdayDates() {
        val vm = FreeTimeViewModel(repo)
        val (jy, jm) = PersianUtils.currentJalaliYearMonth()
        repeat(12) { vm.shiftMonth(1) }
        // Twelve forward shifts land on the same month one year later; twelve back shifts return
        // to the start.
        assertEquals(jy + 1 to jm, vm.jy.value to vm.jm.value)
        repeat(12) { vm.shiftMonth(-1) }
        val dates = vm.monthDates("شنبه")
        assertEquals(PersianUtils.datesOfWeekdayInJalaliMonth(jy, jm, "شنبه"), dates)
        // Each yyyy-MM-dd date is split into year, month and day, and converting it back to Jalali
        // must give month jm.
        dates.forEach { assertEquals(jm, PersianUtils.gregorianToJalali(it.take(4).toInt(), it.substring(5, 7).toInt(), it.takeLast(2).toInt()).second) }
        // Jalali months have 29 to 31 days, so a weekday occurs 4 or 5 times.
        assert(dates.size in 4..5)
    }

    @Test
    fun flexibleCyclingPresentMarksFinishedAndDaysSwitchCleanly() {
        val vm = FlexibleViewModel(repo)
        val days = runBlocking { repo.getFlexibleDays().first() }
        val today = PersianUtils.todayGregorian()
        // The Saturday-0 index picks today's name from daysOfWeek.
        val todayName = PersianUtils.daysOfWeek[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7]
        // single() requires exactly one flexible day with today's name.
        val day = days.single { it.dayOfWeek == todayName }
        val other = days.first { it.id != day.id }
        runBlocking {
            // A student on another day, used to check that switching days shows only that day's
            // students.
            repo.addFlexibleStudent(other.id, "elsewhere")
            repo.addTimeSlot(day.id, "08:00", "09:00")
        }
        vm.selectDay(day.id)
        vm.addStudent("S")
        waitUntil("student and slot") { vm.students.value.size == 1 && vm.currentSlots.value.size == 1 }
        val s = vm.students.value.single(); val slot = vm.currentSlots.value.single()
        // The slot's day is today's weekday, so it applies to today's date.
        assertEquals(listOf(slot), vm.getSlotsForDate(today))
        // The first cycle marks the student present, and the second marks the student finished on
        // today's date.
        vm.cycleAttendance(s.id, slot.id, today)
        waitUntil("present") { vm.getStatus(s.id, slot.id, today) == "present" }
        vm.cycleAttendance(s.id, slot.id, today)
        waitUntil("finished") { vm.students.value.single().finishedDate == today }
        vm.selectDay(other.id)
        waitUntil("other day") { vm.students.value.map { it.name } == listOf("elsewhere") }
        runBlocking { repo.addFlexibleStudent(day.id, "late") }
        // A student added to the first day after the switch must not appear. The 200 ms pause
        // gives any collector still bound to that day time to emit before the check.
        Thread.sleep(200)
        waitUntil("still other day") { vm.students.value.map { it.name } == listOf("elsewhere") }
    }
}
