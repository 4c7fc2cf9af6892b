/*
 * A notebook folder with its colour (hex text), creation time and archived flag.
 */
package com.eltenor.app.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "note_folders")
data class NoteFolderEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val color: String = "#5C6BC0",
    val createdAt: String = "",
    val isArchived: Boolean = false
)
