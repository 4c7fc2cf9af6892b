/*
 * Holds one named color palette that screen composables read their colors from.
 */
package com.eltenor.app.ui.theme

/**
 * isDark defaults to false, so only palettes that pass true are marked dark.
 */
data class AppThemeColors(
    val name: String,
    val primary: androidx.compose.ui.graphics.Color,
    val secondary: androidx.compose.ui.graphics.Color,
    val accent: androidx.compose.ui.graphics.Color,
    val background: androidx.compose.ui.graphics.Color,
    val cardBg: androidx.compose.ui.graphics.Color,
    val text: androidx.compose.ui.graphics.Color,
    val shadow: androidx.compose.ui.graphics.Color,
    val isDark: Boolean = false
)
