/*
 * Maps a grid index to a content type by applying contentType to items[index], so
 * FreeTimeNoContentType would give null for every index.
 */
package com.eltenor.app.ui.screens

private class FreeClassContentType(private val contentType: Function1<Any?, Any?>, private val items: List<*>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        val contentType = this@FreeClassContentType.contentType
        return contentType(this@FreeClassContentType.items[index])
    }
}
