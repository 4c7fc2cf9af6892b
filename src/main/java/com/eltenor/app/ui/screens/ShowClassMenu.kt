/*
 * Calling it writes the bound class into the shared menu state, and any composable reading that
 * state recomposes with it.
 */
package com.eltenor.app.ui.screens

import androidx.compose.runtime.MutableState

import com.eltenor.app.data.local.entity.ClassEntity

private class ShowClassMenu(
    private val menuClassState: MutableState<ClassEntity?>,
    private val cls: ClassEntity
) : () -> Unit {
    override fun invoke() {
        menuClassState.value = cls
    }
}
