/*
 * Records whether one student was present on a given week and day, and defaults to absent.
 */
package com.eltenor.app.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "attendance")
data class AttendanceEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val studentId: Long,
    val weekNumber: Int,
    val dayOfWeek: String,
    val present: Boolean = false
)
