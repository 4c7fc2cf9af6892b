/*
 * Immutable data record for a class tied to a day of the week.
 */
package com.eltenor.app.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * isArchived starts false; creationDate has no default and must be supplied.
 */
@Entity(tableName = "free_classes")
data class FreeClassEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val dayOfWeek: String,
    val name: String,
    val notes: String = "",
    val creationDate: String,
    val isArchived: Boolean = false,
)
