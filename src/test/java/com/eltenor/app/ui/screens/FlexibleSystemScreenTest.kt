/*
 * Drives the flexible-system screen through one user path, over a real FlexibleViewModel and a
 * seeded database: pick a weekday, add a student, add a time slot, mark a grid cell twice, then
 * open the day report. Writes reach the screen through the view model asynchronously. So each step
 * waits, through waitFor or waitUntil, for its visible result before the next step acts on it.
 */
package com.eltenor.app.ui.screens

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import com.eltenor.app.ComponentActivityRule
import com.eltenor.app.data.repository.ElteNorRepository
import com.eltenor.app.closeDatabase
import com.eltenor.app.openSeededDatabase
import com.eltenor.app.ui.viewmodel.FlexibleViewModel
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class FlexibleSystemScreenTest {
    @get:Rule(order = 0)
    val activity = ComponentActivityRule()
    @get:Rule(order = 1)
    val compose = createComposeRule()

    /**
     * Each test instance opens its own seeded database at construction, and close() shuts it after
     * the test.
     */
    private val vm = FlexibleViewModel(ElteNorRepository(openSeededDatabase()))

    @After
    fun close() = closeDatabase()

    /**
     * Polls for up to 5 seconds until exactly n nodes match, and throws on timeout. With n = 0 it
     * waits for something to disappear.
     */
    private fun waitFor(m: SemanticsMatcher, n: Int = 1) = compose.waitUntil(5_000) { compose.onAllNodes(m).fetchSemanticsNodes().size == n }
    /**
     * Finds the field by its label and replaces any existing content, so retyping never appends.
     */
    private fun type(label: String, text: String) = compose.onNode(hasSetTextAction() and hasText(label)).performTextReplacement(text)

    @Test
    fun pickADayAddAStudentAndASlotCycleACellAndOpenTheReport() {
        // The settings map selects the Gregorian calendar, which the date formatting below relies
        // on.
        compose.setContent { FlexibleSystemScreen(vm, mapOf("calendar_type" to "miladi"), {}) }
        waitFor(hasText("شنبه"))
        compose.onNodeWithText("شنبه").performClick()
        // The day prompt going away (zero matches) confirms that the weekday was accepted.
        waitFor(hasText("روزی را انتخاب کنید"), 0)
        type("شاگرد جدید", "Ali")
        compose.onNodeWithText("افزودن شاگرد").performClick()
        waitFor(hasText("Ali"))
        type("شروع", "16:00")
        type("پایان", "17:00")
        compose.onNodeWithText("افزودن ساعت").performClick()
        waitFor(hasText("ساعت‌ها: 16:00–17:00"))
        // The slot starts today, so the grid's cells are on today's and the coming dates.
        val list = compose.onNode(hasScrollToNodeAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
        // With the Gregorian calendar chosen, the grid's dates are Gregorian.
        val firstDate = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(vm.dates.value.first())!!
        // Formats the first grid date as the header text, e.g. "2024-03-05" becomes "5 Mar 2024"
        // under Locale.US.
        list.performScrollToNode(hasText(SimpleDateFormat("d MMM yyyy", Locale.US).format(firstDate)))
        // Brings a toggleable cell into the composed range, so index 0 below refers to a real
        // cell.
        list.performScrollToNode(isToggleable())
        compose.onAllNodes(isToggleable())[0].performClick()
        waitFor(isToggleable() and isOn())
        // A second tap turns present into finished: the cell stays marked, the student is stamped
        // finished and the report counts it.
        compose.onAllNodes(isToggleable() and isOn())[0].performClick()
        // performScrollToNode throws while no node matches, so runCatching turns each failed
        // attempt into a retry until the finished label can be reached.
        compose.waitUntil(5_000) { runCatching { list.performScrollToNode(hasText("تمام‌شده:", substring = true)) }.isSuccess }
        compose.onNodeWithContentDescription("گزارش روز").performClick()
        // The report uses Persian digits. One finish and zero presence sessions show that the
        // second tap replaced presence rather than adding to it.
        waitFor(hasText("اتمام: ۱"))
        compose.onNodeWithText("حضور: ۰ جلسه").assertExists()
        compose.onNodeWithText("کلاس تمام‌شده از", substring = true).assertExists()
    }
}
