/*
 * Restores an archived free class, renaming it through the view model only when it is named «کلاس
 * آزاد» and that day already has a class with that name.
 */
package com.eltenor.app.ui.viewmodel

import com.eltenor.app.data.local.entity.FreeClassEntity
import kotlinx.coroutines.flow.first

/**
 * بازگردانی یک کلاس آزاد از بایگانی؛ اگر آن روز «کلاس آزاد» دیگری داشته باشد، نام تازه می‌گیرد
 */
class RestoreClassAction(
    private val c: FreeClassEntity,
    private val viewModel: FreeTimeViewModel
) {
    suspend fun run() {
        // Takes just the first emission of the day's class list as a snapshot.
        val others = viewModel.repository.getFreeClassesByDay(c.dayOfWeek).first()
        var restoredName = c.name
        if (restoredName == "کلاس آزاد" &&
            others.any { it.name == "کلاس آزاد" }
        ) {
            restoredName = viewModel.nextOpenClassArchiveName(c.dayOfWeek)
        }
        viewModel.repository.updateFreeClass(
            c.copy(name = restoredName, isArchived = false)
        )
    }
}
