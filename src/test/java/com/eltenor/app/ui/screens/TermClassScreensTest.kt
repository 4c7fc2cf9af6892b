/*
 * Drives the class list, class detail, attendance grid and weekly schedule screens with Compose
 * tests on Robolectric, and checks each action against the repository. The MainViewModel comes
 * from a ViewModelProvider over a ViewModelStore and wraps a database seeded per test instance. db
 * runs repository suspend calls from the test thread, and newClass inserts classes dated relative
 * to today. waitFor polls for a text after recomposition settles. Weeks start on Saturday, so
 * todayIdx maps Calendar's weekday to a Saturday-first index that also picks cells and day names.
 */
package com.eltenor.app.ui.screens

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.eltenor.app.ComponentActivityRule
import com.eltenor.app.data.local.entity.ClassEntity
import com.eltenor.app.data.local.entity.StudentEntity
import com.eltenor.app.data.repository.ElteNorRepository
import com.eltenor.app.closeDatabase
import com.eltenor.app.openSeededDatabase
import com.eltenor.app.ui.theme.ElteNorTheme
import com.eltenor.app.ui.viewmodel.MainViewModel
import com.eltenor.app.utils.PersianUtils
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class TermClassScreensTest {
    @get:Rule(order = 0)
    val activity = ComponentActivityRule()
    @get:Rule(order = 1)
    val compose = createComposeRule()

    private val repo = ElteNorRepository(openSeededDatabase())
    /**
     * Owns the view model, which is created through MainViewModel.Factory over repo.
     */
    private val store = ViewModelStore()
    private val vm = ViewModelProvider(store, MainViewModel.Factory(repo))[MainViewModel::class.java]

    @After
    fun close() = closeDatabase()

    /**
     * Blocks on a suspend block so tests can call repository functions and take a flow's first
     * value inline.
     */
    private fun <T> db(block: suspend () -> T): T = runBlocking { block() }

    /** Waits until the text is shown (or gone); the idle first lets the last tap's recomposition land. */
    private fun waitFor(text: String, present: Boolean = true) {
        compose.waitForIdle()
        // Polls for up to 10 s. Comparing with present lets the same call wait for a text to
        // appear or to vanish.
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() == present }
    }

    private fun type(label: String, text: String) =
        compose.onNode(hasSetTextAction() and hasText(label)).apply { performTextClearance(); performTextInput(text) }

    /**
     * Formats with Locale.US so the digits are ASCII; ymd(0) is today and ymd(-1) is yesterday.
     */
    private fun ymd(daysFromToday: Int): String = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        .format(Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, daysFromToday) }.time)

    /**
     * DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so % 7 gives Saturday 0, Sunday 1 and Friday
     * 6.
     */
    private val todayIdx = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7 // Saturday 0

    /** A class whose week 1 starts on the Saturday weeksBack weeks before this week's. */
    private fun newClass(name: String, weeksBack: Int = 0, keepPastActive: Boolean = true) = db {
        // today - todayIdx days is this week's Saturday, and each week back subtracts 7 more. On a
        // Monday (todayIdx 2) with weeksBack 1, the start is 9 days ago. The day "همه" reads back
        // as classDays "all".
        repo.insertClass(ClassEntity(name = name, numWeeks = 12, day = "همه", startTime = "16:00", endTime = "18:00",
            creationDate = PersianUtils.nowDateTime(), startDate = ymd(-todayIdx - 7 * weeksBack), keepPastActive = keepPastActive))
    }

    /** A drag across the bottom of the attendance list: leftward is the next week. */
    private fun swipeWeek(forward: Boolean) = compose.onNode(hasScrollAction()).performTouchInput {
        // Both points sit 5px inside the bottom corners, so the whole drag stays within the list.
        val right = bottomRight - Offset(5f, 5f)
        val left = bottomLeft + Offset(5f, -5f)
        if (forward) swipe(right, left) else swipe(left, right)
    }

    private fun showClasses() = compose.setContent { ElteNorTheme { ClassesScreen(vm, {}, {}) } }
    private fun showClass(id: Long) = compose.setContent { ElteNorTheme { ClassDetailScreen(id, vm, {}, {}) } }

    @Test
    fun addTwoClassesRefusingABlankName() {
        showClasses()
        // The FAB's icon has no label: it is the lowest unlabelled button (the other is Home).
        val unlabelled = hasClickAction() and SemanticsMatcher("unlabelled") {
            SemanticsProperties.Text !in it.config && SemanticsProperties.ContentDescription !in it.config
        }
        fun openAdd() = compose.onAllNodes(unlabelled).run {
            val nodes = fetchSemanticsNodes()
            get(nodes.indices.maxBy { nodes[it].boundsInRoot.top }).performClick()
        }
        openAdd()
        // Saving with a blank name leaves the dialog open, as its title still being present shows.
        compose.onNodeWithText("ذخیره").performClick()
        compose.onNodeWithText("افزودن کلاس جدید").assertExists()
        type("نام کلاس", "ریاضی")
        compose.onNodeWithText("ذخیره").performClick()
        waitFor("ریاضی")
        openAdd()
        type("نام کلاس", "فیزیک")
        compose.onNodeWithText("ذخیره").performClick()
        waitFor("فیزیک")
        // Sorted because the order getActiveClasses returns is not what is checked.
        assertEquals(listOf("ریاضی", "فیزیک"), db { repo.getActiveClasses().first().map { it.name }.sorted() })
    }

    @Test
    fun editAClassNameKeepsTheRestOfTheClass() {
        val id = newClass("ریاضی")
        showClasses()
        waitFor("ریاضی")
        compose.onNodeWithContentDescription("ویرایش").performClick()
        compose.onNodeWithText("ویرایش کلاس").assertExists()
        type("نام کلاس", "هندسه")
        compose.onNodeWithText("ذخیره").performClick()
        waitFor("هندسه")
        // single() shows the edit updated the class in place rather than adding another.
        val cls = db { repo.getActiveClasses().first() }.single()
        assertEquals(id, cls.id)
        assertEquals(listOf("هندسه", "16:00", "18:00", "all"), listOf(cls.name, cls.startTime, cls.endTime, cls.classDays))
    }

    @Test
    fun archiveOneClassAndDeleteAnother() {
        newClass("ریاضی")
        val physics = newClass("فیزیک")
        showClasses()
        waitFor("فیزیک")
        // Newest first: the first card is فیزیک.
        compose.onAllNodesWithContentDescription("آرشیو")[0].performClick()
        // The confirm button shares the archive text.
        compose.onNodeWithText("آرشیو").performClick()
        waitFor("فیزیک", present = false)
        // Only ریاضی is left, so there is a single delete button.
        compose.onNodeWithContentDescription("حذف").performClick()
        compose.onNodeWithText("حذف").performClick()
        waitFor("هنوز کلاسی ثبت نشده است")
        assertEquals(listOf(physics), db { repo.getArchivedClasses().first().map { it.id } })
        assertEquals(0, db { repo.getActiveClasses().first().size })
    }

    @Test
    @Config(qualifiers = "w400dp-h800dp") // a phone's height: the grid gets no room in the default 470dp
    fun markAStudentPresentThenSwipeToTheNextWeek() {
        val id = newClass("ریاضی")
        val sid = db { repo.insertStudent(StudentEntity(classId = id, name = "سارا")) }
        showClass(id)
        // The class starts this week's Saturday, so week 1 is shown and one student gives 7
        // toggles, Saturday first.
        compose.waitUntil(10_000) { compose.onAllNodes(isToggleable()).fetchSemanticsNodes().size == 7 }
        compose.onAllNodes(isToggleable())[0].assertIsOff().performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(isOn()).fetchSemanticsNodes().size == 1 }
        compose.onAllNodes(isToggleable())[0].assertIsOn()
        // The tap stored exactly one row: week 1, Saturday, present.
        val row = db { repo.getAttendanceByStudent(sid).first() }.single()
        assertEquals(listOf<Any>(1, "شنبه", true), listOf(row.weekNumber, row.dayOfWeek, row.present))

        swipeWeek(forward = true)
        // A leftward drag moves one week on, to week 2 of 12.
        waitFor("هفته ۲ از ۱۲")
        compose.onAllNodes(isToggleable())[0].assertIsOff()
        // Next week's Saturday is 7 - todayIdx days away; on a Monday that is 5 days. The header
        // shows that Saturday and the Friday 6 days later, both in the shamsi format.
        val saturday = 7 - todayIdx
        waitFor("${PersianUtils.formatDate(ymd(saturday), "shamsi")}  تا  ${PersianUtils.formatDate(ymd(saturday + 6), "shamsi")}")
    }

    @Test
    @Config(qualifiers = "w400dp-h800dp")
    fun pastDaysAreLockedUnlessTheClassKeepsThemActive() {
        // Starting last week's Saturday makes the current week 2. keepPastActive false locks days
        // already past.
        val id = newClass("ریاضی", weeksBack = 1, keepPastActive = false)
        val sid = db { repo.insertStudent(StudentEntity(classId = id, name = "سارا")) }
        showClass(id)
        waitFor("هفته ۲ از ۱۲")
        swipeWeek(forward = false)
        waitFor("هفته ۱ از ۱۲")
        // Index 6 is week 1's Friday, a day already past.
        compose.onAllNodes(isToggleable())[6].performClick()
        swipeWeek(forward = true)
        waitFor("هفته ۲ از ۱۲")
        // Today's cell is open; the tap on last week's Friday went nowhere.
        compose.onAllNodes(isToggleable())[todayIdx].performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(isOn()).fetchSemanticsNodes().size == 1 }
        // Only today's mark was stored; the earlier Friday tap left no row.
        assertEquals(listOf(2 to PersianUtils.daysOfWeek[todayIdx]), db { repo.getAttendanceByStudent(sid).first().map { it.weekNumber to it.dayOfWeek } })
    }

    @Test
    fun addEditArchiveRestoreAndDeleteAStudent() {
        val id = newClass("ریاضی")
        showClass(id)
        waitFor("دانش‌آموزان")
        compose.onNodeWithText("دانش‌آموزان").performClick()
        compose.onNodeWithContentDescription("افزودن دانش‌آموز").performClick()
        type("نام کامل", "سارا")
        type("تلفن همراه", "0912")
        compose.onNodeWithText("ذخیره").performClick()
        waitFor("سارا")

        compose.onNodeWithContentDescription("ویرایش").performClick()
        type("نام کامل", "سارا احمدی")
        compose.onNodeWithText("ذخیره تغییرات").performScrollTo().performClick()
        // Waits for the edit dialog to close, so the next check does not match the name inside the
        // dialog.
        waitFor("ذخیره تغییرات", present = false)
        waitFor("سارا احمدی")
        // The phone entered at creation survives the name edit.
        assertEquals("سارا احمدی" to "0912", db { repo.getStudentsByClass(id).first() }.single().let { it.name to it.phone })

        compose.onNodeWithContentDescription("جزئیات").performClick()
        compose.onNodeWithText("آرشیو").performClick()
        waitFor("سارا احمدی", present = false)
        compose.onNodeWithContentDescription("دانش‌آموزان آرشیو شده").performClick()
        compose.onNodeWithText("بازگردانی").performClick()
        // The archive list is empty once the student is restored.
        waitFor("خالی است")
        compose.onNodeWithText("بستن").performClick()
        waitFor("سارا احمدی")

        compose.onNodeWithContentDescription("حذف").performClick()
        compose.onNodeWithText("حذف").performClick()
        waitFor("سارا احمدی", present = false)
        // The delete removed the student from both the active and the archived lists.
        assertEquals(0, db { repo.getStudentsByClass(id).first().size + repo.getArchivedStudentsByClass(id).first().size })
    }

    @Test
    fun addEditAndDeleteAClassNote() {
        val id = newClass("ریاضی")
        showClass(id)
        waitFor("یادداشت‌ها")
        compose.onNodeWithText("یادداشت‌ها").performClick()
        compose.onNodeWithContentDescription("افزودن یادداشت").performClick()
        type("عنوان", "جلسه اول")
        type("متن یادداشت", "فصل ۱")
        compose.onNodeWithText("ذخیره").performClick()
        waitFor("فصل ۱")

        compose.onNodeWithContentDescription("ویرایش یادداشت").performClick()
        type("متن یادداشت", "فصل ۲")
        compose.onNodeWithText("ذخیره").performClick()
        waitFor("فصل ۲")
        assertEquals("جلسه اول" to "فصل ۲", db { repo.getClassNotes(id).first() }.single().let { it.title to it.text })

        // Clicking the note opens it, which offers the delete button.
        compose.onNodeWithText("فصل ۲").performClick()
        compose.onNodeWithText("حذف").performClick()
        waitFor("جلسه اول", present = false)
        assertEquals(0, db { repo.getClassNotes(id).first().size })
    }

    @Test
    fun addAnHourSetAndClearACellThenDeleteTheHour() {
        compose.setContent { ElteNorTheme { WeeklyScheduleScreen(vm) {} } }
        compose.onNodeWithContentDescription("افزودن ساعت").performClick()
        type("عنوان ساعت (مثلاً: ۷:۰۰-۸:۰۰)", "۸-۹")
        compose.onNodeWithText("افزودن").performClick()
        waitFor("۸-۹")
        // The hour's empty cells, Saturday first.
        compose.onAllNodes(hasClickAction() and hasText(""))[0].performClick()
        type("تکلیف یا یادداشت", "تمرین ۵")
        compose.onNodeWithText("ذخیره").performClick()
        waitFor("تمرین ۵")
        assertEquals(listOf("شنبه" to "تمرین ۵"), db { repo.getWeeklyEntries().first().map { it.dayOfWeek to it.text } })

        compose.onNodeWithText("تمرین ۵").performClick()
        // Clearing the text and saving deletes the entry instead of storing an empty one.
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.onNodeWithText("ذخیره").performClick()
        waitFor("تمرین ۵", present = false)
        assertEquals(0, db { repo.getWeeklyEntries().first().size })

        // Tapping the hour's label offers its delete button.
        compose.onNodeWithText("۸-۹").performClick()
        compose.onNodeWithText("حذف").performClick()
        waitFor("۸-۹", present = false)
        assertEquals(0, db { repo.getWeeklyHours().first().size })
    }
}
