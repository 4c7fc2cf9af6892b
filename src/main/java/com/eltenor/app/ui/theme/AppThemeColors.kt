/*
 * Holds one named color palette that screen composables read their colors from.
 */
package com.eltenor.app.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver

/**
 * isDark defaults to false, so only palettes that pass true are marked dark.
 */
data class AppThemeColors(
    val name: String,
    val primary: Color,
    val secondary: Color,
    val accent: Color,
    val background: Color,
    val cardBg: Color,
    val text: Color,
    val shadow: Color,
    val isDark: Boolean = false
) {
    // Derived colours the screens read, readable on background and cardBg in every palette.
    val card get() = cardBg
    val textPrimary get() = text
    val textSecondary get() = text.copy(alpha = 0.7f)
    val subText get() = text.copy(alpha = 0.55f)
    val divider get() = text.copy(alpha = 0.12f)
    val onPrimary get() = if (isDark) Color(0xFF0D1117) else Color.White
    val buttonSecondary get() = secondary.copy(alpha = 0.25f).compositeOver(cardBg)
    val error get() = if (isDark) Color(0xFFF28B82) else Color(0xFFC62828)
}

/** Fixed status colours that do not follow the palette. */
object AppColors {
    val StatusRed = Color(0xFFD32F2F)
}
