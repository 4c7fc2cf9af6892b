/*
 * Turns a horizontal drag into a week change. Drag distance adds up in edgeDrag only while the
 * table's horizontal scroll is at either end, or while it is not used. On release, a net total
 * over 100 moves back one week and one under -100 moves forward one week, within 1..numWeeks. The
 * total is then reset to zero.
 */
package com.eltenor.app.ui.screens

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.pointer.PointerInputScope

import com.eltenor.app.data.local.entity.ClassEntity

internal suspend fun PointerInputScope.detectEdgeDragSwipe(
    selectedWeek: Int, onWeekChange: (Int) -> Unit, cls: ClassEntity, edgeDrag: MutableFloatState,
    hScroll: ScrollState, useHScroll: Boolean
) {
    detectHorizontalDragGestures(
        onDragEnd = {
            if (edgeDrag.floatValue > 100f && selectedWeek > 1) onWeekChange(selectedWeek - 1)
            else if (edgeDrag.floatValue < -100f && selectedWeek < cls.numWeeks) onWeekChange(selectedWeek + 1)
            edgeDrag.floatValue = 0f
        },
        onHorizontalDrag = { _, dragAmount ->
            val horizontalAtStart = hScroll.value <= 0
            val horizontalAtEnd = hScroll.value >= hScroll.maxValue
            // Only count the drag toward a week change when the table itself can't scroll further
            if (!useHScroll || horizontalAtStart || horizontalAtEnd) {
                // The sum is signed, so opposite movements cancel; +150 then -80 leaves 70, which
                // is under the threshold, so the week does not change.
                edgeDrag.floatValue = edgeDrag.floatValue + dragAmount
            }
        }
    )
}
