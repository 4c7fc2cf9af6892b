/*
 * A key-value settings store: writes go through insert, and reads come either by key or as a Flow
 * of every row.
 */
package com.eltenor.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.eltenor.app.data.local.entity.SettingEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface SettingDao {
    /**
     * REPLACE turns insert into a set: a row clashing on its key is overwritten rather than
     * rejected.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(setting: SettingEntity)

    /**
     * key is wrapped in backticks because KEY is an SQL keyword; an unknown key returns null.
     */
    @Query("SELECT value FROM settings WHERE `key` = :key")
    suspend fun getSetting(key: String): String?

    @Query("SELECT * FROM settings")
    fun getAllSettings(): Flow<List<SettingEntity>>

    @Query("DELETE FROM settings WHERE `key` = :key")
    suspend fun delete(key: String)
}
