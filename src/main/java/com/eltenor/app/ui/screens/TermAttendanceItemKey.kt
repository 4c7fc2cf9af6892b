/*
 * Wraps a per-student key function as an index lookup, where invoke(index) returns
 * key(items[index]).
 */
package com.eltenor.app.ui.screens

import com.eltenor.app.data.local.entity.StudentEntity

private class TermAttendanceItemKey(
    private val key: (StudentEntity) -> Any,
    private val items: List<StudentEntity>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
