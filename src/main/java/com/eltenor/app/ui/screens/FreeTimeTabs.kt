/*
 * Emits three tabs bound to one caller-owned index. Each tab is selected when the index equals its
 * position, and a click writes that position, which recomposes every reader of the index.
 */
package com.eltenor.app.ui.screens

import androidx.compose.material3.Tab
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

internal class FreeTimeTabs(
    private val tab: MutableIntState,
) {
    @Composable
    operator fun invoke() {
        Tab(
            selected = tab.intValue == 0,
            onClick = { tab.intValue = 0 },
            text = attendanceTabTitle,
        )
        Tab(
            selected = tab.intValue == 1,
            onClick = { tab.intValue = 1 },
            text = studentsTabTitle,
        )
        Tab(
            selected = tab.intValue == 2,
            onClick = { tab.intValue = 2 },
            text = notesTabTitle,
        )
    }
}
