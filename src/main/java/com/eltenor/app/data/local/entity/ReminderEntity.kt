/*
 * A reminder for a class at a date and time ("yyyy-MM-dd HH:mm"). scope tells which system the
 * class id belongs to: "term" or "free".
 */
package com.eltenor.app.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "reminders")
data class ReminderEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val classId: Long,
    val title: String,
    val dateTime: String,
    val message: String = "",
    val soundName: String = "default",
    val scope: String = "term",
    val className: String = ""
)
