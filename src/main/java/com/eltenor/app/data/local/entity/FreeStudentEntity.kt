/*
 * Immutable data record for a student in a class, with fee, phone and notes.
 */
package com.eltenor.app.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * fee is held as text, not a number; feePaid and isArchived both start false.
 */
@Entity(tableName = "free_students",
    foreignKeys = [ForeignKey(entity = FreeClassEntity::class, parentColumns = ["id"], childColumns = ["classId"], onDelete = ForeignKey.CASCADE)],
    indices = [Index("classId")]
)
data class FreeStudentEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val classId: Long,
    val name: String,
    val fee: String = "",
    val notes: String = "",
    val feePaid: Boolean = false,
    val isArchived: Boolean = false,
    val phone: String = "",
)
