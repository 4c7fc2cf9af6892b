/*
 * Maps a list index to the content type that the given function returns for that report, which may
 * be null.
 */
package com.eltenor.app.ui.screens

import com.eltenor.app.data.repository.StudentReport

internal class ReportDialogContentType(
    private val contentType: (Any?) -> Any?,
    private val reportData: List<StudentReport>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(reportData[index])
}
