/*
 * Maps a grid index to a content type by applying contentType to items[index], so
 * FreeTimeNoContentType would give null for every index.
 */
package com.eltenor.app.ui.screens

private class FreeClassContentType(private val contentType: (Any?) -> Any?, private val items: List<*>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
