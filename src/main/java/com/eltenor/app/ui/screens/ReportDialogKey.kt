/*
 * Maps a list index to the key that the given function derives from that report.
 */
package com.eltenor.app.ui.screens

import com.eltenor.app.data.repository.StudentReport

internal class ReportDialogKey(
    private val key: (Any?) -> Any,
    private val reportData: List<StudentReport>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(reportData[index])
}
