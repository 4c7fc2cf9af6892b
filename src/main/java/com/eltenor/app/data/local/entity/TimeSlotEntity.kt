/*
 * Describes a day's time slot with start and end times and an effective range whose end defaults
 * to null.
 */
package com.eltenor.app.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "time_slots")
data class TimeSlotEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val dayId: Long,
    val startTime: String,
    val endTime: String,
    val effectiveFrom: String,
    val effectiveTo: String? = null,
    val sortOrder: Int = 0
)
