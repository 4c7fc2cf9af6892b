/*
 * Stores the text for one day of week and hour id, empty by default.
 */
package com.eltenor.app.data.local.entity

data class WeeklyEntryEntity(
    val id: Long = 0,
    val dayOfWeek: String,
    val hourId: Long,
    val text: String = ""
)
