/*
 * Maps a list index to the content type that the given function returns for that student, which
 * may be null.
 */
package com.eltenor.app.ui.screens

import com.eltenor.app.data.local.entity.FlexibleStudentEntity

internal class FlexibleStudentsListContentType(
    private val contentType: (Any?) -> Any?,
    private val students: List<FlexibleStudentEntity>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(students[index])
}
