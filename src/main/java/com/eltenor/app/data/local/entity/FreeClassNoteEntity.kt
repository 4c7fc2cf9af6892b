/*
 * Immutable data record for a dated text note attached to a class.
 */
package com.eltenor.app.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ForeignKey

/**
 * title may be omitted; text and date must be supplied.
 */
@Entity(tableName = "free_class_notes",
    foreignKeys = [ForeignKey(entity = FreeClassEntity::class, parentColumns = ["id"], childColumns = ["classId"], onDelete = ForeignKey.CASCADE)]
)
data class FreeClassNoteEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val classId: Long,
    val title: String = "",
    val text: String,
    val date: String,
)
