/*
 * Immutable data record of one student's presence on one date.
 */
package com.eltenor.app.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * present defaults to false, so a new record means absent.
 */
@Entity(tableName = "free_attendance",
    foreignKeys = [ForeignKey(entity = FreeStudentEntity::class, parentColumns = ["id"], childColumns = ["studentId"], onDelete = ForeignKey.CASCADE)],
    indices = [Index("studentId")]
)
data class FreeAttendanceEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val studentId: Long,
    val date: String,
    val present: Boolean = false,
)
