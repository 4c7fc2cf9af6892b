/*
 * Immutable data record of one student's presence on one date.
 */
package com.eltenor.app.data.local.entity

/**
 * present defaults to false, so a new record means absent.
 */
data class FreeAttendanceEntity(
    val id: Long = 0,
    val studentId: Long,
    val date: String,
    val present: Boolean = false,
)
