/*
 * Turns a list index into the content type computed for that item.
 */
package com.eltenor.app.ui.screens

private class ItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
