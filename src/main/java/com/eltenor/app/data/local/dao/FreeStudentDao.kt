/*
 * Manages the students of free classes, split by an archive flag. Per-class lists are Flows, while
 * counts across all classes and phone lookups are one-shot suspend reads.
 */
package com.eltenor.app.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.eltenor.app.data.local.entity.FreeStudentEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface FreeStudentDao {
    /**
     * Students in name order.
     */
    @Query("SELECT * FROM free_students WHERE classId = :classId AND isArchived = 0 ORDER BY name ASC")
    fun getActiveByClass(classId: Long): Flow<List<FreeStudentEntity>>

    @Query("SELECT * FROM free_students WHERE classId = :classId AND isArchived = 1 ORDER BY name ASC")
    fun getArchivedByClass(classId: Long): Flow<List<FreeStudentEntity>>

    /**
     * Counts every class's active students, not one classId's.
     */
    @Query("SELECT COUNT(*) FROM free_students WHERE isArchived = 0")
    suspend fun countActive(): Int

    @Query("SELECT COUNT(*) FROM free_students WHERE isArchived = 1")
    suspend fun countArchived(): Int

    /**
     * Skips empty phone numbers, and skips a NULL phone too, since NOT (NULL = '') is NULL
     * in SQL. Archived students are not filtered out, and the list runs oldest id first.
     */
    @Query("SELECT * FROM free_students WHERE NOT phone = '' ORDER BY id ASC")
    suspend fun getWithPhone(): List<FreeStudentEntity>

    @Query("SELECT * FROM free_students WHERE isArchived = 1")
    suspend fun getAllArchived(): List<FreeStudentEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(student: FreeStudentEntity): Long

    @Update
    suspend fun update(student: FreeStudentEntity)

    @Delete
    suspend fun delete(student: FreeStudentEntity)
}
