/*
 * Holds four composable contents that draw nothing, each created once and kept in this object so
 * every composition reuses the same instance. Two run in a RowScope, as a button's content does,
 * and two take no scope, as a text field's label does.
 */
package com.eltenor.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * Empty contents for the lock components, each a single shared instance.
 */
internal object EmptyLockContents {
    /**
     * The RowScope argument is ignored, so the result never depends on which row hosts it.
     */
    internal val emptyRowContent1: @Composable RowScope.() -> Unit = {}

    /**
     * This has the same body as emptyRowContent1, so the two differ only as instances.
     */
    internal val emptyRowContent2: @Composable RowScope.() -> Unit = {}

    internal val emptyContent1: @Composable () -> Unit = {}

    /**
     * This matches emptyContent1 apart from being its own instance.
     */
    internal val emptyContent2: @Composable () -> Unit = {}
}
