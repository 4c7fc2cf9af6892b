/*
 * A notebook note: typed text or a drawing, with its background, images ("|"-joined paths), the
 * folder it sits in (0 for none) and the archived flag.
 */
package com.eltenor.app.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "notes")
data class NoteEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val title: String,
    val text: String,
    val createdAt: String,
    val image: String? = null,
    val folderId: Long = 0,
    val bgColor: String = "#FFFFFF",
    val bgImage: String = "",
    val inputMode: String = "type",
    val drawPath: String = "",
    val isArchived: Boolean = false
)
