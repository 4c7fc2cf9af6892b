/*
 * Keeps notes for a free class, streamed per class as a Flow that re-emits whenever the
 * free_class_notes table changes.
 */
package com.eltenor.app.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.eltenor.app.data.local.entity.FreeClassNoteEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface FreeClassNoteDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(note: FreeClassNoteEntity): Long

    @Update
    suspend fun update(note: FreeClassNoteEntity)

    @Delete
    suspend fun delete(note: FreeClassNoteEntity)

    /**
     * Returns the newest note first by date; a class with no notes emits an empty list, not
     * null.
     */
    @Query("SELECT * FROM free_class_notes WHERE classId = :classId ORDER BY date DESC")
    fun getByClass(classId: Long): Flow<List<FreeClassNoteEntity>>
}
