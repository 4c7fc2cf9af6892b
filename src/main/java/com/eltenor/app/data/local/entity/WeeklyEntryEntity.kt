/*
 * Stores the text for one day of week and hour id, empty by default.
 */
package com.eltenor.app.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ForeignKey

@Entity(tableName = "weekly_entries",
    foreignKeys = [ForeignKey(entity = WeeklyHourEntity::class, parentColumns = ["id"], childColumns = ["hourId"], onDelete = ForeignKey.CASCADE)]
)
data class WeeklyEntryEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val dayOfWeek: String,
    val hourId: Long,
    val text: String = ""
)
