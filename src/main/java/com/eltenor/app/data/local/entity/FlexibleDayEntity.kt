/*
 * Holds a weekday entry that can be switched on or off; it starts enabled and keeps its createdAt
 * string.
 */
package com.eltenor.app.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "flexible_days")
data class FlexibleDayEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val dayOfWeek: String,
    val isEnabled: Boolean = true,
    val createdAt: String
)
