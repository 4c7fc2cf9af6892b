/*
 * Records whether one student was present on a given week and day, and defaults to absent.
 */
package com.eltenor.app.data.local.entity

data class AttendanceEntity(
    val id: Long = 0,
    val studentId: Long,
    val week: Int,
    val day: String,
    val present: Boolean = false
)
