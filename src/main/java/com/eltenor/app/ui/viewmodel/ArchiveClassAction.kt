/*
 * Archives a free class, renaming a class called «کلاس آزاد» through the view model first, and
 * clears the selection if that class was selected.
 */
package com.eltenor.app.ui.viewmodel

import com.eltenor.app.data.local.entity.FreeClassEntity

/**
 * بایگانی یک کلاس آزاد؛ کلاسی که نام «کلاس آزاد» دارد پیش از بایگانی نام تازه می‌گیرد
 */
class ArchiveClassAction(
    private val c: FreeClassEntity,
    private val viewModel: FreeTimeViewModel
) {
    suspend fun run() {
        // Only the exact name is renamed; other names keep their text when archived.
        val archivedName = if (c.name == "کلاس آزاد") {
            viewModel.nextOpenClassArchiveName(c.dayOfWeek)
        } else {
            c.name
        }
        viewModel.repository.updateFreeClass(
            c.copy(name = archivedName, isArchived = true)
        )
        if (viewModel._selectedClassId.value == c.id) {
            viewModel.selectClass(null)
        }
    }
}
