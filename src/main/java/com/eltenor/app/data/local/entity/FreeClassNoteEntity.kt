/*
 * Immutable data record for a dated text note attached to a class.
 */
package com.eltenor.app.data.local.entity

/**
 * title and dayOfWeek may be omitted; text and date must be supplied.
 */
data class FreeClassNoteEntity(
    val id: Long = 0,
    val classId: Long,
    val title: String = "",
    val text: String,
    val date: String,
    val dayOfWeek: String = "",
)
