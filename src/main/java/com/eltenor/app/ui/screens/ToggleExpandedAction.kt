/*
 * A no-argument callback that flips a shared expanded flag each time it runs.
 */
package com.eltenor.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ToggleExpandedAction(
    private val expanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        expanded.value = !expanded.value
    }
}
