/*
 * Queries and edits the classes table, splitting rows by the isArchived flag into active and
 * archived lists, which Room re-emits as Flows on every change to the table.
 */
package com.eltenor.app.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.eltenor.app.data.local.entity.ClassEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ClassDao {
    /**
     * Active classes come oldest date first, while the archived and all-class lists below sort
     * newest first.
     */
    @Query("SELECT * FROM classes WHERE isArchived = 0 ORDER BY creationDate ASC")
    fun getActiveClasses(): Flow<List<ClassEntity>>

    @Query("SELECT * FROM classes WHERE isArchived = 1 ORDER BY creationDate DESC")
    fun getArchivedClasses(): Flow<List<ClassEntity>>

    @Query("SELECT * FROM classes ORDER BY creationDate DESC")
    fun getAllClasses(): Flow<List<ClassEntity>>

    @Query("SELECT * FROM classes WHERE id = :id")
    suspend fun getClassById(id: Long): ClassEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(classEntity: ClassEntity): Long

    @Update
    suspend fun update(classEntity: ClassEntity)

    @Delete
    suspend fun delete(classEntity: ClassEntity)

    /**
     * Deletes by id without loading the row first; an id that doesn't exist deletes nothing.
     */
    @Query("DELETE FROM classes WHERE id = :id")
    suspend fun deleteById(id: Long)
}
