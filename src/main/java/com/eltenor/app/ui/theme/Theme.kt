/*
 * Builds the app's Compose theme from a named colour palette, a language code and a font scale.
 * Palettes live in the Themes map under string keys, and ThemeOrder gives the sequence of keys.
 * ElteNorTheme looks up a palette, turns it into a Material light or dark colour scheme according
 * to its isDark flag, and gets its typography from appTypography. It then provides the palette
 * through LocalAppTheme, forces right-to-left layout and wraps the content in MaterialTheme.
 */
package com.eltenor.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.sp
import com.eltenor.app.R

/**
 * Every key here has an entry in Themes, but Themes also holds keys that are not listed here
 * ("indigo", "default", "orange1"); those are reachable only by passing their name to
 * ElteNorTheme.
 */
val ThemeOrder = listOf("blue", "teal", "green", "orange", "red", "pink", "purple", "navy", "dark")

/**
 * The first argument of each palette is its display name; palettes whose isDark is true go through
 * darkColorScheme in ElteNorTheme, all others through lightColorScheme.
 */
val Themes = mapOf(
    "blue" to AppThemeColors("آبی", Color(0xFF1565C0), Color(0xFF42A5F5), Color(0xFF1E88E5), Color(0xFFF5F9FC), Color(0xFFFFFFFF), Color(0xFF1A1C1E), Color(0xFF90CAF9)),
    "teal" to AppThemeColors("فیروزه", Color(0xFF00695C), Color(0xFF26A69A), Color(0xFF00897B), Color(0xFFF0FAF8), Color(0xFFFFFFFF), Color(0xFF1A1C1E), Color(0xFF80CBC4)),
    "green" to AppThemeColors("سبز", Color(0xFF2E7D32), Color(0xFF66BB6A), Color(0xFF43A047), Color(0xFFF3FAF3), Color(0xFFFFFFFF), Color(0xFF1A1C1E), Color(0xFFA5D6A7)),
    "orange" to AppThemeColors("نارنجی", Color(0xFFEF6C00), Color(0xFFFFA726), Color(0xFFFB8C00), Color(0xFFFFF8F1), Color(0xFFFFFFFF), Color(0xFF1A1C1E), Color(0xFFFFCC80)),
    "red" to AppThemeColors("قرمز", Color(0xFFC62828), Color(0xFFEF5350), Color(0xFFE53935), Color(0xFFFFF5F5), Color(0xFFFFFFFF), Color(0xFF1A1C1E), Color(0xFFEF9A9A)),
    "pink" to AppThemeColors("صورتی", Color(0xFFAD1457), Color(0xFFEC407A), Color(0xFFD81B60), Color(0xFFFDF2F7), Color(0xFFFFFFFF), Color(0xFF1A1C1E), Color(0xFFF48FB1)),
    "purple" to AppThemeColors("بنفش", Color(0xFF6A1B9A), Color(0xFFAB47BC), Color(0xFF8E24AA), Color(0xFFF9F3FC), Color(0xFFFFFFFF), Color(0xFF1A1C1E), Color(0xFFCE93D8)),
    "indigo" to AppThemeColors("نیلی", Color(0xFF283593), Color(0xFF5C6BC0), Color(0xFF3949AB), Color(0xFFF3F4FB), Color(0xFFFFFFFF), Color(0xFF1A1C1E), Color(0xFF9FA8DA)),
    "navy" to AppThemeColors("سرمه‌ای", Color(0xFF5B8DEF), Color(0xFF4A6FA5), Color(0xFF3D5A80), Color(0xFF0A0E17), Color(0xFF141A26), Color(0xFFDDE3EE), Color(0xFF000000), true),
    "dark" to AppThemeColors("تیره", Color(0xFF9AA0A6), Color(0xFF80868B), Color(0xFF5F6368), Color(0xFF0E0E10), Color(0xFF1A1A1D), Color(0xFFE8EAED), Color(0xFF000000), true),
    "default" to AppThemeColors("آبی", Color(0xFF1565C0), Color(0xFF42A5F5), Color(0xFF1E88E5), Color(0xFFF5F9FC), Color(0xFFFFFFFF), Color(0xFF1A1C1E), Color(0xFF90CAF9)),
    "orange1" to AppThemeColors("قرمز", Color(0xFFC62828), Color(0xFFEF5350), Color(0xFFE53935), Color(0xFFFFF5F5), Color(0xFFFFFFFF), Color(0xFF1A1C1E), Color(0xFFEF9A9A)),
)

/**
 * This default applies only where no provider sits above the reader; the !! throws at first read
 * if the "blue" key is ever removed from Themes.
 */
val LocalAppTheme = staticCompositionLocalOf { Themes["blue"]!! }

// Fonts — lang-aware families + scale-aware Typography
val VazirmatnFamily = FontFamily(
    Font(R.font.vazirmatn_regular, FontWeight.Normal),
    Font(R.font.vazirmatn_medium, FontWeight.Medium),
)

/**
 * Chosen only when the language is exactly "en"; every other language gets VazirmatnFamily.
 */
val InterFamily = FontFamily(
    Font(R.font.inter_regular, FontWeight.Normal),
    Font(R.font.inter_medium, FontWeight.Medium),
)

/** Build a Typography that picks Inter for en, Vazirmatn otherwise, multiplied by the clamped scale. */
fun appTypography(lang: String, scale: Float): Typography {
    // The comparison is exact and case-sensitive, so "EN" or "en-US" get Vazirmatn.
    val fam = if (lang == "en") InterFamily else VazirmatnFamily
    // Out-of-range scales are clamped: 2.0 becomes 1.30, so bodyLarge is 16 × 1.3 = 20.8sp; 0.5
    // becomes 0.85.
    val s = scale.coerceIn(0.85f, 1.30f)
    // Line height is always 1.4 times the scaled size, for example 14sp at scale 1 gives 19.6sp
    // and at 1.3 gives 25.48sp.
    fun ts(sizeSp: Int, weight: FontWeight = FontWeight.Normal) = TextStyle(
        fontSize = (sizeSp * s).sp,
        fontWeight = weight,
        fontFamily = fam,
        lineHeight = (sizeSp * s * 1.4f).sp,
    )
    // Roles not passed here keep Material's default styles, so they are neither scaled nor set in
    // these font families.
    return Typography(
        displayLarge = ts(30, FontWeight.Medium),
        headlineMedium = ts(22, FontWeight.Medium),
        titleLarge = ts(18, FontWeight.Medium),
        titleMedium = ts(16, FontWeight.Medium),
        bodyLarge = ts(16),
        bodyMedium = ts(14),
        bodySmall = ts(12),
        labelLarge = ts(14, FontWeight.Medium),
        labelMedium = ts(12),
    )
}

@Composable
fun ElteNorTheme(themeName: String = "blue", language: String = "fa", fontScale: Float = 1f, content: @Composable () -> Unit) {
    // An unknown theme name falls back to the blue palette rather than failing.
    val colors = Themes[themeName] ?: Themes["blue"]!!
    val isDark = colors.isDark

    // In dark palettes primaryContainer is the opaque card colour. In light ones it is primary at
    // 12% alpha, so containers show whatever lies beneath them tinted by primary.
    val colorScheme = if (isDark) darkColorScheme(
        primary = colors.primary, onPrimary = Color(0xFF0D1117),
        primaryContainer = colors.cardBg, onPrimaryContainer = colors.text,
        secondary = colors.secondary, onSecondary = Color(0xFF0D1117),
        background = colors.background, onBackground = colors.text,
        surface = colors.cardBg, onSurface = colors.text,
        surfaceVariant = Color(0xFF2A303C), onSurfaceVariant = Color(0xFFC5CAD3),
    ) else lightColorScheme(
        primary = colors.primary, onPrimary = Color.White,
        primaryContainer = colors.primary.copy(alpha = 0.12f), onPrimaryContainer = colors.primary,
        secondary = colors.secondary, onSecondary = Color.White,
        background = colors.background, onBackground = colors.text,
        surface = colors.cardBg, onSurface = colors.text,
        surfaceVariant = Color(0xFFE8EEF4), onSurfaceVariant = Color(0xFF42474E),
    )

    // Layout is always right-to-left; only the typography follows the language.
    CompositionLocalProvider(
        LocalAppTheme provides colors,
        LocalLayoutDirection provides LayoutDirection.Rtl,
    ) {
        // MaterialTheme sits inside the provider so that content can read both LocalAppTheme and
        // the RTL direction; the Typography is rebuilt whenever this function recomposes.
        MaterialTheme(
            colorScheme = colorScheme,
            typography = appTypography(language, fontScale),
            content = content,
        )
    }
}
