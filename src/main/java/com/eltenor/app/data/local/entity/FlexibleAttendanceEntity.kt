/*
 * Stores one student's status for a time slot on a date, and defaults to "present".
 */
package com.eltenor.app.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "flexible_attendance")
data class FlexibleAttendanceEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val studentId: Long,
    val slotId: Long,
    val date: String,
    val status: String = "present"
)
