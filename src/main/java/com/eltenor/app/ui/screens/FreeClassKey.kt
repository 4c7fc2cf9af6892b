/*
 * Maps a grid index to a key by applying key to items[index]; an out-of-range index throws.
 */
package com.eltenor.app.ui.screens

private class FreeClassKey(private val key: Function1<Any?, Any?>, private val items: List<*>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        val key = this@FreeClassKey.key
        return key(this@FreeClassKey.items[index])
    }
}
