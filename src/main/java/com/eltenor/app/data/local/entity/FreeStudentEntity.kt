/*
 * Immutable data record for a student in a class, with fee, phone and notes.
 */
package com.eltenor.app.data.local.entity

/**
 * fee is held as text, not a number; feePaid and isArchived both start false.
 */
data class FreeStudentEntity(
    val id: Long = 0,
    val classId: Long,
    val name: String,
    val fee: String = "",
    val notes: String = "",
    val feePaid: Boolean = false,
    val isArchived: Boolean = false,
    val phone: String = "",
)
