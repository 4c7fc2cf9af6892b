/*
 * Renders a cancel text button whose only effect is setting the shared showAddChoice flag to
 * false, so the caller stops showing whatever depends on that flag.
 */
package com.eltenor.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class DismissAddChoiceButton(
    private val showAddChoice: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        TextButton(
            onClick = { showAddChoice.value = false },
            content = {
                Text("انصراف")
            })
    }
}
