/*
 * Holds a dated note linked to a class by classId; the title and weekday may be left empty.
 */
package com.eltenor.app.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "class_notes")
data class ClassNoteEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val classId: Long,
    val title: String = "",
    val text: String,
    val date: String,
    val dayOfWeek: String = ""
)
