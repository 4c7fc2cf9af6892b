/*
 * Exercises the free-time screens against a real FreeTimeViewModel and repository sharing one
 * seeded database. These are the weekday list, a day's classes, and a class's detail with its
 * attendance grid, students and notes. Tests either seed rows through the repository inside
 * runBlocking before setting content, or act through the UI and then read the stored rows back
 * with first() on the repository's flows. Moving between screens is simulated by a mutableStateOf
 * holding the opened day or class id, set from the screens' callbacks. Helpers poll node counts
 * because writes reach the UI asynchronously.
 */
package com.eltenor.app.ui.screens

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import com.eltenor.app.ComponentActivityRule
import com.eltenor.app.data.local.entity.FreeClassEntity
import com.eltenor.app.data.local.entity.FreeStudentEntity
import com.eltenor.app.data.repository.ElteNorRepository
import com.eltenor.app.closeDatabase
import com.eltenor.app.openSeededDatabase
import com.eltenor.app.ui.viewmodel.FreeTimeViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FreeTimeScreensTest {
    @get:Rule(order = 0)
    val activity = ComponentActivityRule()
    @get:Rule(order = 1)
    val compose = createComposeRule()

    /**
     * The view model is built on this same repository, so rows inserted or read directly here are
     * the ones the screens show.
     */
    private val repo = ElteNorRepository(openSeededDatabase())
    private val vm = FreeTimeViewModel(repo)
    /**
     * The weekday that every class in these tests is filed under.
     */
    private val day = "دوشنبه"

    @After
    fun close() = closeDatabase()

    /**
     * Counts matching nodes without asserting, so it yields 0 rather than failing when nothing
     * matches.
     */
    private fun count(m: SemanticsMatcher) = compose.onAllNodes(m).fetchSemanticsNodes().size
    private fun waitFor(text: String, n: Int = 1) = compose.waitUntil(5_000) { count(hasText(text)) == n }
    private fun click(text: String) = compose.onNodeWithText(text).performClick()
    private fun type(label: String, text: String) = compose.onNode(hasSetTextAction() and hasText(label)).performTextReplacement(text)
    /**
     * The long press opens the item's context menu. The action text must be present only after
     * that.
     */
    private fun menu(name: String, action: String) {
        compose.onNodeWithText(name).performTouchInput { longClick() }
        click(action)
    }

    /**
     * Inserts an "Art" class on day, plus students named S0, S1 and so on, then returns the class
     * id. With students = 2 that gives S0 and S1. runBlocking finishes the inserts before content
     * is set.
     */
    private fun openClass(students: Int = 0): Long = runBlocking {
        val id = repo.insertFreeClass(FreeClassEntity(dayOfWeek = day, name = "Art", creationDate = "2024-01-01 10:00"))
        repeat(students) { repo.insertFreeStudent(FreeStudentEntity(classId = id, name = "S$it")) }
        id
    }

    @Test
    fun openAWeekdayAndAddTwoClasses() {
        // Being Compose state, setting open from a callback recomposes into the other screen.
        var open by mutableStateOf<String?>(null)
        compose.setContent {
            // With open null the days screen shows and its day callback stores the day. The
            // classes screen's back callback clears it again.
            open?.let { FreeTimeClassesScreen(it, vm, { open = null }, {}) } ?: FreeTimeDaysScreen(vm, {}, { open = it })
        }
        click(day)
        for (name in listOf("Art", "Music")) {
            compose.onNodeWithContentDescription("افزودن").performClick()
            click("ایجاد کلاس درس جدید")
            click("ذخیره")
            compose.onNodeWithText("کلاس جدید").assertExists() // a blank name leaves the dialog open
            type("Name", name)
            click("ذخیره")
            waitFor(name)
        }
        // Sorted because the repository's ordering is not what this test checks.
        assertEquals(listOf("Art", "Music"), runBlocking { repo.getFreeClassesByDay(day).first().map { it.name }.sorted() })
    }

    @Test
    fun aStudentAddedStraightToTheDayGoesIntoOneOpenClass() {
        var open by mutableStateOf<Long?>(null)
        compose.setContent { open?.let { FreeTimeClassDetailScreen(it, vm, emptyMap(), {}, {}) } ?: FreeTimeClassesScreen(day, vm, {}, { open = it }) }
        for (name in listOf("Ali", "Sara")) {
            compose.onNodeWithContentDescription("افزودن").performClick()
            click("افزودن جوان / دانش‌آموز (مستقیم)")
            type("نام کلاس", name)
            click("Add")
            // Waits for the add dialog to close and for exactly one open-class row. After the
            // second student, a count of 1 shows no second open class was made.
            compose.waitUntil(5_000) { count(hasText("Add")) == 0 && count(hasText(FreeTimeViewModel.OPEN_CLASS_NAME)) == 1 }
        }
        click(FreeTimeViewModel.OPEN_CLASS_NAME)
        click("شاگردان")
        waitFor("Ali")
        waitFor("Sara")
        // One class for the day confirms that both students share the open class.
        assertEquals(1, runBlocking { repo.getFreeClassesByDay(day).first().size })
    }

    @Test
    fun editArchiveRestoreAndDeleteAClass() {
        // Seeds a class already carrying the open-class name, so archiving it is what triggers the
        // renaming checked below.
        runBlocking { repo.insertFreeClass(FreeClassEntity(dayOfWeek = day, name = FreeTimeViewModel.OPEN_CLASS_NAME, creationDate = "")) }
        compose.setContent { FreeTimeClassesScreen(day, vm, {}, {}) }
        waitFor(FreeTimeViewModel.OPEN_CLASS_NAME)
        menu(FreeTimeViewModel.OPEN_CLASS_NAME, "بایگانی")
        click("بایگانی شود")
        // Zero matches means the class has left the active list.
        waitFor(FreeTimeViewModel.OPEN_CLASS_NAME, 0)
        // Archived, «کلاس آزاد» took the first free number.
        compose.onNodeWithContentDescription("بایگانی روز").performClick()
        waitFor("کلاس آزاد ۱")
        click("بازگردانی")
        click("بستن")
        // After restoring and closing the archive view, the class is active again under its
        // numbered name.
        waitFor("کلاس آزاد ۱")
        menu("کلاس آزاد ۱", "ویرایش")
        type("نام کلاس", "Yoga")
        click("ذخیره")
        waitFor("Yoga")
        menu("Yoga", "حذف همیشه")
        click("حذف شود")
        waitFor("Yoga", 0)
        // Summing active and archived rows checks that deletion removed the class from both lists,
        // not just moved it.
        assertEquals(0, runBlocking { repo.getFreeClassesByDay(day).first().size + repo.getFreeClassesArchivedByDay(day).first().size })
    }

    @Test
    fun aMarkStaysThroughAMonthShiftAndAReopening() {
        val id = openClass(students = 1)
        var model by mutableStateOf<FreeTimeViewModel?>(vm)
        compose.setContent { model?.let { FreeTimeClassDetailScreen(id, it, emptyMap(), {}, {}) } }
        val on = isToggleable() and isOn()
        // Waits until the grid has at least four cells before tapping the first.
        compose.waitUntil(5_000) { count(isToggleable()) >= 4 }
        compose.onAllNodes(isToggleable())[0].performClick()
        compose.waitUntil(5_000) { count(on) == 1 }
        compose.onNodeWithContentDescription("ماه بعد").performClick()
        // The next month shows no marks, so marks are tied to their dates, not to grid positions.
        compose.waitUntil(5_000) { count(on) == 0 }
        compose.onNodeWithContentDescription("ماه قبل").performClick()
        compose.waitUntil(5_000) { count(on) == 1 }
        // Leave, then reopen with a new view model, as after a restart: the mark comes from the database.
        model = null
        // Lets the screen leave composition before a new view model is supplied, so nothing
        // carries over in memory.
        compose.waitForIdle()
        model = FreeTimeViewModel(repo)
        compose.waitUntil(5_000) { count(on) == 1 }
        // Checks that the first cell is the one still on, the same cell tapped earlier.
        compose.onAllNodes(isToggleable())[0].assertIsOn()
    }

    @Test
    fun addEditArchiveRestoreAndDeleteAStudent() {
        val id = openClass()
        compose.setContent { FreeTimeClassDetailScreen(id, vm, emptyMap(), {}, {}) }
        click("شاگردان")
        compose.onNodeWithContentDescription("افزودن شاگرد").performClick()
        type("نام", "Ali")
        type("شهریه", "500")
        click("افزودن")
        waitFor("Ali")
        // The fee typed into the add dialog is shown on the student's row.
        compose.onNodeWithText("شهریه: 500").assertExists()
        compose.onNodeWithContentDescription("ویرایش شاگرد").performClick()
        type("نام", "Reza")
        click("ذخیره")
        waitFor("Reza")
        compose.onNodeWithContentDescription("آرشیو شاگرد").performClick()
        click("آرشیو شود")
        waitFor("Reza", 0)
        compose.onNodeWithContentDescription("دانش‌آموزان آرشیو شده").performClick()
        waitFor("Reza")
        click("بازگردانی")
        // The empty-list text appears once the only archived student is restored.
        compose.waitUntil(5_000) { count(hasText("خالی است")) == 1 }
        click("بستن آرشیو")
        waitFor("Reza")
        compose.onNodeWithContentDescription("حذف شاگرد").performClick()
        click("حذف")
        waitFor("Reza", 0)
        // Zero across active and archived lists shows that deletion removed the student outright.
        assertEquals(0, runBlocking { repo.getFreeStudentsActive(id).first().size + repo.getFreeStudentsArchived(id).first().size })
    }

    @Test
    fun addEditAndDeleteANote() {
        val id = openClass()
        compose.setContent { FreeTimeClassDetailScreen(id, vm, emptyMap(), {}, {}) }
        click("یادداشت‌ها")
        click("+ یادداشت جدید")
        type("عنوان", "T1")
        type("متن", "first")
        click("ذخیره")
        // The note's body text appears in the list once it is saved.
        waitFor("first")
        click("T1")
        click("ویرایش")
        type("متن", "second")
        click("ذخیره")
        waitFor("second")
        click("T1")
        click("حذف")
        // The empty-list text together with no "T1" node shows that the note was removed. The
        // repository check below confirms it in storage.
        waitFor("یادداشتی نیست")
        compose.onAllNodesWithText("T1").assertCountEquals(0)
        assertEquals(0, runBlocking { repo.getFreeClassNotes(id).first().size })
    }
}
