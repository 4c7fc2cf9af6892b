/*
 * Stores students grouped under a flexible day, giving a name-sorted Flow per day, a per-day count
 * and lookup by id.
 */
package com.eltenor.app.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.eltenor.app.data.local.entity.FlexibleStudentEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface FlexibleStudentDao {
    /**
     * REPLACE overwrites an existing row with the same key, so insert also serves as an upsert;
     * the returned Long is the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(student: FlexibleStudentEntity): Long

    @Update
    suspend fun update(student: FlexibleStudentEntity)

    @Delete
    suspend fun delete(student: FlexibleStudentEntity)

    @Query("SELECT * FROM flexible_students WHERE dayId = :dayId ORDER BY name ASC")
    fun getStudentsByDay(dayId: Long): Flow<List<FlexibleStudentEntity>>

    /**
     * Counts without loading any rows; returns 0 for a day with no students.
     */
    @Query("SELECT COUNT(*) FROM flexible_students WHERE dayId = :dayId")
    suspend fun countByDay(dayId: Long): Int

    @Query("SELECT * FROM flexible_students WHERE id = :id")
    suspend fun getById(id: Long): FlexibleStudentEntity?
}
