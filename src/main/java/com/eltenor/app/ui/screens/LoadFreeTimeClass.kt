/*
 * Delegates to viewModel.loadClass with the given id; being suspend, it can only be called from a
 * coroutine or another suspend function.
 */
package com.eltenor.app.ui.screens

import com.eltenor.app.ui.viewmodel.FreeTimeViewModel

/** Loads the class data into [FreeTimeViewModel]. */
@Suppress("RedundantSuspend")
internal suspend fun loadFreeTimeClass(
    viewModel: FreeTimeViewModel,
    classId: Long,
) {
    viewModel.loadClass(classId)
}
