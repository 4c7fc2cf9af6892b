/*
 * Calling it writes the bound class into the archive-confirm state, and any composable reading
 * that state recomposes with it.
 */
package com.eltenor.app.ui.screens

import androidx.compose.runtime.MutableState

import com.eltenor.app.data.local.entity.ClassEntity

private class ShowArchiveConfirm(
    private val archiveConfirmState: MutableState<ClassEntity?>,
    private val cls: ClassEntity
) : () -> Unit {
    override fun invoke() {
        archiveConfirmState.value = cls
    }
}
