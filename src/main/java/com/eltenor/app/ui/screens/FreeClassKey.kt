/*
 * Maps a grid index to a key by applying key to items[index]; an out-of-range index throws.
 */
package com.eltenor.app.ui.screens

private class FreeClassKey(private val key: (Any?) -> Any?, private val items: List<*>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
