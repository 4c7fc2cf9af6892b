/*
 * Provides a top-bar action that is called as a composable inside the bar's row. Its button passes
 * the route "archived" to the navigation callback supplied at construction.
 */
package com.eltenor.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Archive
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class ArchiveTopBarAction(
    private val onNavigate: (String) -> Unit
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(topBarRowScope: RowScope) {
        // Because remember is keyed on onNavigate, the click lambda stays the same across
        // recompositions and is rebuilt only when a different callback is passed.
        val openArchivedClasses = remember(onNavigate) { { onNavigate("archived") } }
        IconButton(onClick = openArchivedClasses) {
            ArchiveTopBarIcon()
        }
    }
}

@Composable
private fun ArchiveTopBarIcon() = Icon(Icons.Default.Archive, contentDescription = "کلاس‌های آرشیو شده")
