/*
 * Defines the hour rows of the weekly timetable, listed in sortOrder through a Flow.
 */
package com.eltenor.app.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.eltenor.app.data.local.entity.WeeklyHourEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface WeeklyHourDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(hour: WeeklyHourEntity): Long

    @Update
    suspend fun update(hour: WeeklyHourEntity)

    @Delete
    suspend fun delete(hour: WeeklyHourEntity)

    @Query("SELECT * FROM weekly_hours ORDER BY sortOrder ASC")
    fun getAll(): Flow<List<WeeklyHourEntity>>

    /**
     * MAX over an empty table yields NULL, hence Int?. With orders 0, 1 and 4 stored it returns 4,
     * so a new hour placed after it would take 5.
     */
    @Query("SELECT MAX(sortOrder) FROM weekly_hours")
    suspend fun maxOrder(): Int?
}
