/*
 * Fills cells of a weekly timetable, where a cell is identified by a day string and an hourId.
 */
package com.eltenor.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.eltenor.app.data.local.entity.WeeklyEntryEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface WeeklyEntryDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entry: WeeklyEntryEntity): Long

    @Update
    suspend fun update(entry: WeeklyEntryEntity)

    /**
     * Clears one cell by removing every row for that day and hour, whatever its id.
     */
    @Query("DELETE FROM weekly_entries WHERE dayOfWeek = :day AND hourId = :hourId")
    suspend fun deleteCell(day: String, hourId: Long)

    /**
     * Emits the whole grid with no ORDER BY, so row order is not guaranteed.
     */
    @Query("SELECT * FROM weekly_entries")
    fun getAll(): Flow<List<WeeklyEntryEntity>>
}
