/*
 * Looks up items at the index and returns contentType's result for it, which may be null, and an
 * out-of-range index throws.
 */
package com.eltenor.app.ui.screens

private class ItemContentTypeAt(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
