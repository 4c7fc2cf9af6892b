/*
 * Labels a weekly hour row and gives its sortOrder, which defaults to zero.
 */
package com.eltenor.app.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "weekly_hours")
data class WeeklyHourEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val label: String,
    val sortOrder: Int = 0
)
