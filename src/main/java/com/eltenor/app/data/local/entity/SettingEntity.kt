/*
 * One stored setting: a text value under a unique key. Inserting a key again replaces its value.
 */
package com.eltenor.app.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "settings")
data class SettingEntity(
    @PrimaryKey val key: String,
    val value: String
)
