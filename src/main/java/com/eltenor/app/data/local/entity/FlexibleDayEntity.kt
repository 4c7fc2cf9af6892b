/*
 * Holds a weekday entry that can be switched on or off; it starts enabled and keeps its createdAt
 * string.
 */
package com.eltenor.app.data.local.entity

data class FlexibleDayEntity(
    val id: Long = 0,
    val dayOfWeek: String,
    val isEnabled: Boolean = true,
    val createdAt: String
)
