/*
 * Immutable data record for a class tied to a day of the week.
 */
package com.eltenor.app.data.local.entity

/**
 * isArchived starts false; creationDate has no default and must be supplied.
 */
data class FreeClassEntity(
    val id: Long = 0,
    val dayOfWeek: String,
    val name: String,
    val notes: String = "",
    val creationDate: String,
    val isArchived: Boolean = false,
)
