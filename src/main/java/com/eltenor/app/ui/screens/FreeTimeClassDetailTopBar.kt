/*
 * Draws the class-detail top bar, with the title taken from the observed class entity. Its actions
 * slot passes the reminder callback, the class id and two shared dialog flags on to
 * FreeTimeTopBarActions. Because the flags are caller-owned MutableState objects,
 * changes made there reach every other holder.
 */
package com.eltenor.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import com.eltenor.app.data.local.entity.FreeClassEntity
import com.eltenor.app.ui.components.ElteNorTopBar

internal class FreeTimeClassDetailTopBar(
    private val onBack: () -> Unit,
    private val clsDelegate: State<FreeClassEntity?>,
    private val onReminders: (Long) -> Unit,
    private val classId: Long,
    private val showEditClass: MutableState<Boolean>,
    private val showArchived: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // Reading the State through the delegate inside invoke subscribes this composable, so a
        // new or removed entity recomposes the title, and a null entity shows the fixed fallback
        // text.
        val cls by clsDelegate
        ElteNorTopBar(
            title = cls?.name ?: "کلاس",
            onBack = onBack,
            actions = {
                FreeTimeTopBarActions(
                    onReminders = onReminders,
                    classId = classId,
                    showEditClass = showEditClass,
                    showArchived = showArchived,
                )
            },
        )
    }
}
