/*
 * Supplies the row content for the backup-and-share button: an 18dp share icon, an 8dp gap, then a
 * label looked up by key for the language code held in lang.
 */
package com.eltenor.app.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eltenor.app.utils.L10n

/** محتوای دکمه پشتیبان‌گیری/اشتراک */
private class ShareButtonContent(
    private val lang: String,
) {
    /** Called inside the button's row; the content needs no row-specific modifiers. */
    @Composable
    fun invoke() {
        Icon(Icons.Default.Share, null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        // The label text comes from L10n for the key "backup_and_share" in the given language.
        Text(L10n.t("backup_and_share", lang), fontSize = 14.sp)
    }
}

/** The backup-and-share button's label (SettingsSubCard). */
@Composable
internal fun BackupButtonLabel(lang: String) = ShareButtonContent(lang).invoke()
