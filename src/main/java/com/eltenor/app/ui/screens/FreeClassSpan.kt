/*
 * Maps a grid index to a span by passing the scope and items[index] to span and casting the result
 * to GridItemSpan. A result of any other type makes the cast throw.
 */
package com.eltenor.app.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private class FreeClassSpan(private val span: (Any?, Any?) -> Any?, private val items: List<*>) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return span(scope, items[index]) as GridItemSpan
    }
}
