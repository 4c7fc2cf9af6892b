/*
 * Maps a list index to the key that the given function derives from the student at that index.
 */
package com.eltenor.app.ui.screens

import com.eltenor.app.data.local.entity.FlexibleStudentEntity

internal class FlexibleStudentsListKey(
    private val key: (Any?) -> Any,
    private val students: List<FlexibleStudentEntity>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(students[index])
}
