/*
 * Content-type function that returns null for every grid item.
 */
package com.eltenor.app.ui.screens

private object FreeTimeNoContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
