// The notebook, reminders, contacts, archive and report screens driven as the user does, over the real view model and database.
package com.eltenor.app.ui.screens

import android.app.AlarmManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.provider.ContactsContract
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.filterToOne
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onSiblings
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ApplicationProvider
import com.eltenor.app.ComponentActivityRule
import com.eltenor.app.data.local.entity.ClassEntity
import com.eltenor.app.data.local.entity.FreeClassEntity
import com.eltenor.app.data.local.entity.FreeStudentEntity
import com.eltenor.app.data.local.entity.ReminderEntity
import com.eltenor.app.data.local.entity.StudentEntity
import com.eltenor.app.data.repository.ElteNorRepository
import com.eltenor.app.closeDatabase
import com.eltenor.app.openSeededDatabase
import com.eltenor.app.ui.viewmodel.MainViewModel
import com.eltenor.app.utils.ReminderReceiver
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.text.SimpleDateFormat
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h800dp")
class GeneralScreensTest {
    @get:Rule(order = 0)
    val activity = ComponentActivityRule()
    @get:Rule(order = 1)
    val compose = createComposeRule()

    private val repo = ElteNorRepository(openSeededDatabase())
    // Made on first use, after a test has stored its data.
    private val vm by lazy { MainViewModel(repo) }
    /**
     * The application whose Robolectric shadows record scheduled alarms, posted notifications and
     * started activities.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @After
    fun close() = closeDatabase()

    private fun count(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().size
    /**
     * Waits up to 5 seconds until exactly n nodes carry the text, and throws otherwise. gone is
     * the n = 0 case.
     */
    private fun shows(text: String, n: Int = 1) = compose.waitUntil(5000) { count(text) == n }
    private fun gone(text: String) = shows(text, 0)
    private fun click(text: String) = compose.onNodeWithText(text).performClick()
    // The text beside label in its card: an InfoLine's value follows its label (1), a stat tile's precedes it (-1).
    private fun beside(label: String, at: Int = 1): String? {
        // Collects the texts of the label's parent's children, with null for children without
        // text. For a tile with ["۱", "کلاس فعال"], the label is at index 1, so at = -1 returns
        // "۱". onNodeWithText requires the label to match exactly one node.
        val texts = compose.onNodeWithText(label).fetchSemanticsNode().parent!!.children.map { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() }
        return texts[texts.indexOf(label) + at]
    }
    /**
     * Substring matching lets a label with extra text around it still find its field. Exactly one
     * editable node must match.
     */
    private fun type(label: String, text: String) = compose.onNode(hasText(label, substring = true) and hasSetTextAction()).performTextReplacement(text)
    // The note card's icon buttons: 0 edit, 1 move, 2 archive, 3 delete.
    private fun noteAction(title: String, i: Int) = compose.onNodeWithText(title).onChildren().filter(hasClickAction())[i].performClick()
    /**
     * Inserts an eight-week term class with empty start time and creation date, and returns its
     * id.
     */
    private fun termClass(name: String) = runBlocking { repo.insertClass(ClassEntity(name = name, numWeeks = 8, startTime = "", creationDate = "")) }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the host's mode (the start command): real bitmaps
    fun notebookFoldersAndANoteThroughEditMoveArchiveAndRestore() {
        // Switching archive swaps between the archive screen and the notebook, both on the same
        // view model.
        var archive by mutableStateOf(false)
        compose.setContent { if (archive) ArchivedScreen(vm, {}, {}) else NotebookScreen(vm) {} }
        for (name in listOf("ریاضی", "فیزیک")) {
            compose.onNodeWithContentDescription("پوشه جدید").performClick()
            type("نام پوشه", name); click("ذخیره"); shows(name)
        }
        click("ریاضی")
        compose.onNodeWithContentDescription("یادداشت جدید").performClick()
        type("عنوان", "جلسه اول"); click("ذخیره"); shows("جلسه اول")
        // Index 0 is the edit button, which reopens the note's dialog for the new title.
        noteAction("جلسه اول", 0)
        type("عنوان", "جلسه دوم"); click("ذخیره"); shows("جلسه دوم")
        // A drawn note: the strokes are saved as a picture, which shows when the note is opened.
        compose.onNodeWithContentDescription("یادداشت جدید").performClick()
        type("عنوان", "طرح"); click("دست‌نویس")
        // The swipe is placed relative to the hint text's bounds: from 100 px below its bottom
        // centre to a point 80 px right and 300 px below.
        compose.onNodeWithText("با انگشت", substring = true).performTouchInput { swipe(bottomCenter + Offset(0f, 100f), bottomCenter + Offset(80f, 300f)) }
        click("ذخیره"); shows("طرح"); click("طرح")
        // Limits matching to nodes inside a dialog, so list entries with the same text are
        // ignored.
        fun inDialog(text: String) = compose.onNode(hasText(text) and hasAnyAncestor(isDialog())).fetchSemanticsNode().boundsInRoot
        // Waits until more than 200 dp separates the title from the close button, taken as the
        // saved picture being laid out between them.
        compose.waitUntil(5000) { inDialog("بستن").top - inDialog("طرح").bottom > with(compose.density) { 200.dp.toPx() } }
        click("بستن")
        // Index 1 moves the note to the other folder, so it leaves the current folder's list.
        noteAction("جلسه دوم", 1); click("فیزیک"); gone("جلسه دوم")
        compose.onNodeWithContentDescription("بازگشت").performClick()
        click("فیزیک"); shows("جلسه دوم")
        noteAction("جلسه دوم", 2); click("آرشیو"); gone("جلسه دوم")
        archive = true
        shows("جلسه دوم")
        // filterToOne requires exactly one restore button among the note's siblings.
        compose.onNodeWithText("جلسه دوم").onSiblings().filterToOne(hasContentDescription("بازیابی")).performClick()
        gone("جلسه دوم")
        archive = false
        click("فیزیک"); shows("جلسه دوم")
        compose.onNodeWithContentDescription("بازگشت").performClick()
        // A long press on the folder opens its menu, where delete removes it.
        compose.onNodeWithText("ریاضی").performTouchInput { longClick() }
        click("حذف"); gone("ریاضی")
        assertEquals(listOf("فیزیک"), runBlocking { repo.getNoteFolders().first().map { it.name } })
    }

    @Test
    fun aTermReminderIsListedUnderItsClassOnlyAndItsAlarmPostsTheNotification() {
        val id = termClass("ریاضی")
        // A free-time class with the same id has its own reminder.
        runBlocking { repo.insertReminder(ReminderEntity(classId = id, title = "تمرین آزاد", dateTime = "2030-01-01 10:00", scope = "free")) }
        var mode by mutableStateOf("term")
        // The same class id serves both scopes, so changing mode alone decides which reminders are
        // listed.
        compose.setContent { RemindersScreen(id, vm, {}, mode, "ریاضی") }
        shows("یادآوری نیست")
        compose.onNodeWithContentDescription("یادآور جدید").performClick()
        click("ذخیره")
        compose.onNodeWithText("یادآور جدید").assertExists() // an empty title saves nothing
        type("عنوان", "امتحان"); type("زمان", "2030-01-02 08:30"); type("متن", "فصل دوم")
        click("ذخیره"); shows("امتحان")
        // In term mode, the free-scope reminder for this id must not show.
        assertEquals(0, count("تمرین آزاد"))
        mode = "free"
        shows("تمرین آزاد"); gone("امتحان")

        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // single() fails unless exactly one alarm is scheduled in total.
        val alarm = alarms.scheduledAlarms.single()
        // SimpleDateFormat uses the default time zone, so the alarm must fire at the typed local
        // time.
        assertEquals(SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse("2030-01-02 08:30")!!.time, alarm.triggerAtMs)
        // At that time the alarm hands its intent to ReminderReceiver.
        @Suppress("DEPRECATION") val fired = shadowOf(alarm.operation).savedIntent
        assertEquals(ReminderReceiver::class.java.name, fired.component!!.className)
        // Calling onReceive directly with the saved intent stands in for the alarm going off.
        ReminderReceiver().onReceive(app, fired)
        // Exactly one notification must be posted, with the reminder's title and text in its
        // extras.
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("امتحان", posted.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("فصل دوم", posted.extras.getString(Notification.EXTRA_TEXT))
    }

    @Test
    fun contactsListStudentsWithPhonesFromBothSystems() {
        runBlocking {
            // The same name and phone in two term classes, so "علی" is expected twice.
            for (c in listOf(termClass("الف"), termClass("ب"))) repo.insertStudent(StudentEntity(classId = c, name = "علی", phone = "0912"))
            // A student without a phone, who must not be listed.
            repo.insertStudent(StudentEntity(classId = 1, name = "بی‌شماره"))
            val f = repo.insertFreeClass(FreeClassEntity(dayOfWeek = "شنبه", name = "گیتار", creationDate = ""))
            repo.insertFreeStudent(FreeStudentEntity(classId = f, name = "مریم", phone = "0935"))
        }
        compose.setContent { ContactsScreen(vm) {} }
        shows("علی", 2); shows("مریم"); shows("تایم آزاد"); assertEquals(0, count("بی‌شماره"))
        // The row's second button adds مریم to the phone's contacts.
        compose.onNodeWithText("مریم").onSiblings().filter(hasClickAction()).onLast().performClick()
        // The intent that the click started. Its extras must carry the student's name and phone.
        val insert = shadowOf(app).nextStartedActivity
        assertEquals(ContactsContract.Intents.Insert.ACTION, insert.action)
        assertEquals("مریم", insert.getStringExtra(ContactsContract.Intents.Insert.NAME))
        assertEquals("0935", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE))
    }

    @Test
    fun archiveOpensAndRestoresOneClassAndDeletesAnother() {
        val (a, b) = termClass("کلاس الف") to termClass("کلاس ب")
        runBlocking { repo.archiveClass(a); repo.archiveClass(b) }
        // Records the id passed to the open callback, so the click on a class can be checked.
        var opened = 0L
        compose.setContent { ArchivedScreen(vm, {}, { opened = it }) }
        shows("کلاس الف"); shows("کلاس ب")
        click("کلاس الف")
        assertEquals(a, opened)
        compose.onNodeWithText("کلاس الف").onSiblings().filterToOne(hasContentDescription("بازیابی")).performClick()
        gone("کلاس الف")
        // The sibling delete button opens a confirmation, and the next click on "حذف" confirms it.
        compose.onNodeWithText("کلاس ب").onSiblings().filterToOne(hasContentDescription("حذف")).performClick()
        click("حذف"); gone("کلاس ب")
        assertEquals(listOf("کلاس الف"), runBlocking { repo.getActiveClasses().first().map { it.name } })
        // The deleted class is gone from storage, not just archived, so the lookup yields null.
        assertNull(runBlocking { repo.getClassById(b) })
    }

    @Test
    fun termReportShowsCountsAndTheAttendanceRate() {
        val c = termClass("ریاضی")
        runBlocking {
            // One paid student at 500000 and one unpaid at 300000.
            val s1 = repo.insertStudent(StudentEntity(classId = c, name = "x", fee = "500000", feePaid = true))
            val s2 = repo.insertStudent(StudentEntity(classId = c, name = "y", fee = "300000"))
            // Four attendance records with three present: 3 of 4 gives the 75% rate.
            for ((s, w, p) in listOf(Triple(s1, 1, true), Triple(s1, 2, true), Triple(s2, 1, true), Triple(s2, 2, false)))
                repo.setAttendance(s, w, "شنبه", p)
            repo.insertReminder(ReminderEntity(classId = c, title = "t", dateTime = ""))
            // Only the term-scope reminder counts, so the report's reminder tile must read one.
            repo.insertReminder(ReminderEntity(classId = c, title = "f", dateTime = "", scope = "free"))
        }
        compose.setContent { TermReportScreen(vm) {} }
        shows("۷۵٪")
        assertEquals(listOf("۱", "۲", "۱"), listOf("کلاس فعال", "دانش‌آموز", "یادآور").map { beside(it, -1) })
        // Expected values: 4 recorded sessions, 3 ticks, 500000 received from the paid student and
        // 300000 outstanding. money() produces the expected formatted amounts.
        assertEquals(listOf("۷۵٪", "۴", "۳", money(500000), money(300000)),
            listOf("نرخ حضور", "جلسات ثبت‌شده", "تیک حضور", "مبلغ دریافتی", "مبلغ باقی‌مانده").map { beside(it) })
        shows("• ریاضی")
    }

    @Test
    fun freeReportShowsItsFigures() {
        runBlocking {
            // Seeds a paid student at 200000, an unpaid one at 100000, an archived student, and an
            // archived class on another day.
            val f = repo.insertFreeClass(FreeClassEntity(dayOfWeek = "شنبه", name = "گیتار", creationDate = ""))
            repo.insertFreeStudent(FreeStudentEntity(classId = f, name = "s", fee = "200000", feePaid = true))
            repo.insertFreeStudent(FreeStudentEntity(classId = f, name = "t", fee = "100000"))
            repo.insertFreeStudent(FreeStudentEntity(classId = f, name = "رفته", isArchived = true))
            repo.insertFreeClass(FreeClassEntity(dayOfWeek = "یکشنبه", name = "پیانو", creationDate = "", isArchived = true))
        }
        compose.setContent { FreeReportScreen(vm) {} }
        shows("• گیتار")
        // The archived student is left out of the active count, giving 2, and counted separately
        // as 1.
        assertEquals(listOf("۱", "۲", "۱", "۱"), listOf("کلاس فعال", "دانش‌آموز فعال", "کلاس آرشیو", "شاگرد آرشیو").map { beside(it, -1) })
        assertEquals(listOf("۱", "۱", money(200000), money(100000)),
            listOf("پرداخت‌شده (نفر)", "باقی‌مانده (نفر)", "مبلغ دریافتی", "مبلغ باقی‌مانده").map { beside(it) })
        // The archived class is listed with its weekday, and the archived student by name.
        shows("• پیانو (یکشنبه)"); shows("• رفته")
    }
}
