/*
 * Checks the date picker dialog from outside. Each test shows the dialog with a calendar type and
 * an ISO start date, presses its "+" buttons in a given order, confirms, and compares the ISO date
 * passed to the confirm callback.
 */
package com.eltenor.app.ui.components

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.eltenor.app.ComponentActivityRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppDatePickerDialogTest {
    /**
     * Order 0 makes this the outer rule, so the activity is in place before the compose rule sets
     * content.
     */
    @get:Rule(order = 0)
    val activity = ComponentActivityRule()
    @get:Rule(order = 1)
    val compose = createComposeRule()

    /**
     * Returns null if the confirm callback never fires. Only the fourth argument of the dialog
     * records a value.
     */
    private fun pick(type: String, initial: String, vararg taps: Int): String? {
        var picked: String? = null
        compose.setContent { AppDatePickerDialog(type, initial, {}, { picked = it }) }
        // taps: index of the "+" button (0 year, 1 month, 2 day) to press, in order
        taps.forEach { compose.onAllNodesWithText("+")[it].performClick() }
        compose.onNodeWithText("تأیید").performClick()
        return picked
    }

    @Test
    fun shamsiStepsThroughTheJalaliLeapDayIntoTheNewYear() {
        // 1403/12/29 → day + → 1403/12/30 (leap) → day + wraps to 1 → month + → 1404/01/01.
        assertEquals("2025-03-21", pick("shamsi", "2025-03-19", 2, 2, 1))
        compose.onNodeWithText("اسفند").assertDoesNotExist()
    }

    @Test
    fun miladiStepsTheGregorianMonth() {
        // A month "+" from January 31 must land on February 29, 2024, so the day is held to the
        // new month's length.
        assertEquals("2024-02-29", pick("miladi", "2024-01-31", 1))
    }
}
