/*
 * Content-type function that ignores its argument and always returns null.
 */
package com.eltenor.app.ui.screens

private object NoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
