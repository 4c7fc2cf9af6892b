/*
 * Binds one day into a no-argument click callback that calls onOpenDay with that day.
 */
package com.eltenor.app.ui.screens

internal class FreeTimeDaysScreenDayClick(
    private val onOpenDay: (String) -> Unit,
    private val day: String
) : () -> Unit {
    override operator fun invoke() {
        onOpenDay(day)
    }
}
