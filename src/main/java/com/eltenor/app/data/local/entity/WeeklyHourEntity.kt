/*
 * Labels a weekly hour row and gives its sortOrder, which defaults to zero.
 */
package com.eltenor.app.data.local.entity

data class WeeklyHourEntity(
    val id: Long = 0,
    val label: String,
    val sortOrder: Int = 0
)
