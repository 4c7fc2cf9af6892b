/*
 * Immutable data record for a named student linked to a day.
 */
package com.eltenor.app.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * finishedDate stays null unless given; id and sortOrder default to zero.
 */
@Entity(tableName = "flexible_students")
data class FlexibleStudentEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val dayId: Long,
    val name: String,
    val notes: String = "",
    val sortOrder: Int = 0,
    val finishedDate: String? = null,
)
