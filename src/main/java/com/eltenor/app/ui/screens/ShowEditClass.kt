/*
 * Calling it writes the bound class into the shared edit state, and any composable reading that
 * state recomposes with it.
 */
package com.eltenor.app.ui.screens

import androidx.compose.runtime.MutableState

import com.eltenor.app.data.local.entity.ClassEntity

private class ShowEditClass(
    private val editClassState: MutableState<ClassEntity?>,
    private val cls: ClassEntity
) : () -> Unit {
    override fun invoke() {
        editClassState.value = cls
    }
}
