/*
 * Holds the time slots of a day, each bounded by optional effectiveFrom and effectiveTo date
 * strings so a schedule can change over time. Slots whose effectiveTo is NULL are the ones
 * getCurrentSlots treats as current.
 */
package com.eltenor.app.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.eltenor.app.data.local.entity.TimeSlotEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface TimeSlotDao {
    /**
     * Uses the default ABORT strategy: a clashing key throws rather than replacing the slot.
     */
    @Insert
    suspend fun insert(slot: TimeSlotEntity): Long

    @Update
    suspend fun update(slot: TimeSlotEntity)

    @Delete
    suspend fun delete(slot: TimeSlotEntity)

    @Query("SELECT * FROM time_slots WHERE dayId = :dayId ORDER BY startTime")
    fun getSlotsByDay(dayId: Long): Flow<List<TimeSlotEntity>>

    /**
     * A NULL bound counts as open-ended; both bounds are inclusive and compared as text, so a slot
     * whose effectiveTo equals the date still applies.
     */
    @Query("SELECT * FROM time_slots WHERE dayId = :dayId AND (effectiveFrom IS NULL OR effectiveFrom <= :date) AND (effectiveTo IS NULL OR effectiveTo >= :date)")
    suspend fun getActiveSlotsForDate(dayId: Long, date: String): List<TimeSlotEntity>

    @Query("SELECT * FROM time_slots WHERE id = :id")
    suspend fun getById(id: Long): TimeSlotEntity?

    @Query("SELECT * FROM time_slots WHERE dayId = :dayId AND effectiveTo IS NULL")
    suspend fun getCurrentSlots(dayId: Long): List<TimeSlotEntity>
}
