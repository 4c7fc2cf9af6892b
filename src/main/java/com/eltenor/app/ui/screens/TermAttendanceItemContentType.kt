/*
 * Turns a per-student content-type function into an index lookup that returns
 * contentType(items[index]) for each position.
 */
package com.eltenor.app.ui.screens

import com.eltenor.app.data.local.entity.StudentEntity

private class TermAttendanceItemContentType(
    private val contentType: (StudentEntity) -> Any?,
    private val items: List<StudentEntity>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
