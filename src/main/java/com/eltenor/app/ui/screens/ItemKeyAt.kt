/*
 * Turns an item-to-key function into an index-to-key function over a fixed list, and an
 * out-of-range index throws.
 */
package com.eltenor.app.ui.screens

private class ItemKeyAt(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
