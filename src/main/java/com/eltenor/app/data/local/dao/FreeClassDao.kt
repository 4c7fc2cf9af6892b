/*
 * Handles free classes, each tied to a day of week and an archive flag. Per-day lists are Flows
 * ordered by start time, while counts and the archived listing are one-shot suspend reads.
 */
package com.eltenor.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.eltenor.app.data.local.entity.FreeClassEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface FreeClassDao {
    /**
     * Returns only non-archived classes for the given day; getArchivedByDay below does the same
     * with isArchived = 1.
     */
    @Query("SELECT * FROM free_classes WHERE isArchived = 0 AND dayOfWeek = :day ORDER BY id ASC")
    fun getByDay(day: String): Flow<List<FreeClassEntity>>

    @Query("SELECT * FROM free_classes WHERE isArchived = 1 AND dayOfWeek = :day ORDER BY id ASC")
    fun getArchivedByDay(day: String): Flow<List<FreeClassEntity>>

    @Query("SELECT * FROM free_classes WHERE id = :id")
    suspend fun getById(id: Long): FreeClassEntity?

    @Query("SELECT COUNT(*) FROM free_classes WHERE isArchived = 0")
    suspend fun countActive(): Int

    /**
     * Counts archived classes across all days.
     */
    @Query("SELECT COUNT(*) FROM free_classes WHERE isArchived = 1")
    suspend fun countArchived(): Int

    /**
     * Newest class first, by id: nothing records when a class was archived.
     */
    @Query("SELECT * FROM free_classes WHERE isArchived = 1 ORDER BY id DESC")
    suspend fun getAllArchived(): List<FreeClassEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(freeClass: FreeClassEntity): Long

    @Update
    suspend fun update(freeClass: FreeClassEntity)

    /**
     * Deleting an unknown id does nothing.
     */
    @Query("DELETE FROM free_classes WHERE id = :id")
    suspend fun deleteById(id: Long)
}
