/*
 * Draws the shared bottom navigation bar with "flexible" as its first argument and passes
 * onNavigate through unchanged.
 */
package com.eltenor.app.ui.screens

import androidx.compose.runtime.Composable
import com.eltenor.app.ui.components.BottomNavBar

internal class FreeTimeDaysScreenBottomNav(
    private val onNavigate: (String) -> Unit
) {
    @Composable
    operator fun invoke() {
        BottomNavBar("flexible", onNavigate)
    }
}
