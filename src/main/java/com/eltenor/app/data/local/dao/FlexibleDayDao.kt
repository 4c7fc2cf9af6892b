/*
 * Manages the configured teaching days, listed by id (weekday order) as a Flow of either all days or only
 * those with isEnabled set.
 */
package com.eltenor.app.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.eltenor.app.data.local.entity.FlexibleDayEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface FlexibleDayDao {
    @Insert
    suspend fun insert(day: FlexibleDayEntity): Long

    @Update
    suspend fun update(day: FlexibleDayEntity)

    @Delete
    suspend fun delete(day: FlexibleDayEntity)

    @Query("SELECT * FROM flexible_days WHERE isEnabled = 1 ORDER BY id")
    fun getEnabledDays(): Flow<List<FlexibleDayEntity>>

    @Query("SELECT * FROM flexible_days ORDER BY id")
    fun getAllDays(): Flow<List<FlexibleDayEntity>>

    /**
     * With no ORDER BY, LIMIT 1 returns an unspecified match when several rows share a dayOfWeek,
     * and null when none does.
     */
    @Query("SELECT * FROM flexible_days WHERE dayOfWeek = :day LIMIT 1")
    suspend fun getByDayOfWeek(day: String): FlexibleDayEntity?

    @Query("SELECT * FROM flexible_days WHERE id = :id")
    suspend fun getById(id: Long): FlexibleDayEntity?
}
