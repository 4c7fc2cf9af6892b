/*
 * A student of a term class, with fee, notes, phone and the paid and archived flags.
 */
package com.eltenor.app.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * fee is held as text, not a number; feePaid and isArchived both start false.
 */
@Entity(tableName = "students")
data class StudentEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val classId: Long,
    val name: String,
    val fee: String = "",
    val notes: String = "",
    val feePaid: Boolean = false,
    val phone: String = "",
    val isArchived: Boolean = false
)
