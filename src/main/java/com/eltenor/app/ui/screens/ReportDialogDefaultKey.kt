/*
 * Key function that returns null for every item, whatever it receives.
 */
package com.eltenor.app.ui.screens

internal object ReportDialogDefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
