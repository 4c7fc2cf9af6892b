/*
 * Renders one student's attendance row in a lazy list: the student's name followed by one mark
 * cell per date, then a divider. Attendance comes from a shared State map of student id to
 * attended date strings, so a change to that map redraws the row. Tapping a cell hands the
 * student, the date and the cell's current presence to the view model to toggle. When horizontal
 * scrolling is on, every row shares one scroll state.
 */
package com.eltenor.app.ui.screens

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.eltenor.app.data.local.entity.FreeStudentEntity
import com.eltenor.app.ui.components.AttendanceAnims
import com.eltenor.app.ui.theme.AppThemeColors
import com.eltenor.app.ui.viewmodel.FreeTimeViewModel

/**
 * Works as the item content of a lazy list, so the list calls invoke with the index of the row to
 * draw.
 */
internal class FreeTimeClassDetailItem(
    private val items: List<FreeStudentEntity>,
    private val useHScroll: Boolean,
    private val hScroll: ScrollState,
    private val attMap: State<Map<Long, Set<String>>>,
    private val dates: List<String>,
    private val todayG: String,
    private val colW: Dp,
    private val shape: String,
    private val markStyle: String,
    private val selectedColor: Color,
    private val gradientStyle: String,
    private val cellDp: Dp,
    private val theme: AppThemeColors,
    private val fantasyFixed: Int,
    private val fantasyMode: String,
    private val viewModel: FreeTimeViewModel
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        i: Int
    ) {
        val s = items[i]
                    val map = attMap.value
                    // A student with no entry in the map gets an empty set, so every one of their
                    // cells shows as absent.
                    val attended = map[s.id] ?: emptySet()
                    // All rows use the same hScroll, so their date columns scroll together and
                    // stay lined up.
                    val scrollModifier = Modifier.then(if (useHScroll) Modifier.horizontalScroll(hScroll) else Modifier.fillMaxWidth())
                    Row(
                        modifier = scrollModifier.padding(horizontal = 8.dp, vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        // The name column has a fixed width of 80dp so that the date cells start
                        // at the same x position in every row.
                        Text(s.name, modifier = Modifier.width(80.dp), fontSize = 13.sp, maxLines = 2)
                        dates.forEachIndexed { ci, d ->
                            val present = d in attended
                            // This compares the strings letter by letter, so it orders dates
                            // correctly only when both strings share a fixed-width format that
                            // starts with the year.
                            val isPast = d < todayG
                            // Without scrolling, weight(1f) shares the width left after the name
                            // equally among the dates.
                            val cellModifier = if (useHScroll) Modifier.width(colW) else Modifier.weight(1f)
                            Box(modifier = cellModifier, contentAlignment = Alignment.Center) {
                                val col = theme.primary
                                // Animation seeded per student and column; random unless the mode is "fixed".
                                val anim = AttendanceAnims.pick(fantasyFixed, s.id * 31 + ci, fantasyMode != "fixed")
                                // Seed example: a student with id 2 in column 3 gives 2*31+3 = 65.
                                // The click lambda is remembered with present as a key. After a
                                // toggle flips present, a new lambda is built, so the next tap
                                // passes the new value.
                                FreeMarkCell(
                                    present,
                                    isPast,
                                    shape,
                                    markStyle,
                                    selectedColor,
                                    gradientStyle,
                                    cellDp,
                                    col,
                                    anim,
                                    remember(viewModel, s, d, present) { AttendanceToggle(viewModel, s, d, present) }
                                )
                            }
                        }
                    }
                    // A divider is drawn under every row, the last one included.
                    HorizontalDivider(color = Color.LightGray.copy(alpha = 0.4f))
    }
}
