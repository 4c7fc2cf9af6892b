/*
 * Stores notes attached to a class and streams them per class through a Flow, newest date
 * first.
 */
package com.eltenor.app.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.eltenor.app.data.local.entity.ClassNoteEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ClassNoteDao {
    /**
     * With REPLACE, inserting a note whose key already exists overwrites that row; the returned
     * Long is the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(note: ClassNoteEntity): Long

    @Update
    suspend fun update(note: ClassNoteEntity)

    @Delete
    suspend fun delete(note: ClassNoteEntity)

    @Query("SELECT * FROM class_notes WHERE classId = :classId ORDER BY date DESC")
    fun getByClass(classId: Long): Flow<List<ClassNoteEntity>>
}
