/*
 * Maps a grid index to a key by applying key to items[index]; an out-of-range index throws.
 */
package com.eltenor.app.ui.screens

private class FreeClassKeyLambda(private val key: Function1<Any?, Any?>, private val items: List<*>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        val key = this@FreeClassKeyLambda.key
        return key(this@FreeClassKeyLambda.items[index])
    }
}
