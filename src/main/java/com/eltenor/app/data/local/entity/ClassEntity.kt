/*
 * Describes a class with its week count, times, dates and notes, all held as plain strings and
 * numbers.
 */
package com.eltenor.app.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "classes")
data class ClassEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val numWeeks: Int,
    val day: String = "",
    val startTime: String,
    val endTime: String = "",
    val creationDate: String,
    val notes: String = "",
    val isArchived: Boolean = false,
    val holidays: String = "",
    val startDate: String = "",
    val classDays: String = "all",
    val keepPastActive: Boolean = false
)
