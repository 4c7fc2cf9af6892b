/*
 * Ties one class to a click callback, so calling it with no arguments passes that class's id.
 */
package com.eltenor.app.ui.screens

import com.eltenor.app.data.local.entity.ClassEntity

private class ClassClickAction(
    private val onClassClick: (Long) -> Unit,
    private val cls: ClassEntity
) : () -> Unit {
    override fun invoke() {
        onClassClick(cls.id)
    }
}
