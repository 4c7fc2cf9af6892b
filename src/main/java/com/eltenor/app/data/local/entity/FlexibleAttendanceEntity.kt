/*
 * Stores one student's status for a time slot on a date, and defaults to "present".
 */
package com.eltenor.app.data.local.entity

data class FlexibleAttendanceEntity(
    val id: Long = 0,
    val studentId: Long,
    val timeSlotId: Long,
    val date: String,
    val status: String = "present"
)
