/*
 * Captures the theme at construction so the folder icon can later be drawn by calling the instance
 * like a composable function.
 */
package com.eltenor.app.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.eltenor.app.ui.theme.AppThemeColors

/** Folder icon shown in the rich note card, tinted with the theme's primary color. */
class NoteCardRichFolderIcon(private val theme: AppThemeColors) {
    /**
     * Draws an 18 dp icon with a null content description, so accessibility services give it no
     * label.
     */
    @Composable
    operator fun invoke() {
        Icon(Icons.Default.Folder, null, Modifier.size(18.dp), tint = theme.primary)
    }
}
