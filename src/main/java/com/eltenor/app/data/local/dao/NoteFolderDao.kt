/*
 * Lists and edits note folders, keeping active and archived folders in separate Flows sorted by
 * name.
 */
package com.eltenor.app.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.eltenor.app.data.local.entity.NoteFolderEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface NoteFolderDao {
    /**
     * Only folders with isArchived = 0; getArchived below returns the rest, sorted the same way.
     */
    @Query("SELECT * FROM note_folders WHERE isArchived = 0 ORDER BY name ASC")
    fun getAll(): Flow<List<NoteFolderEntity>>

    @Query("SELECT * FROM note_folders WHERE isArchived = 1 ORDER BY name ASC")
    fun getArchived(): Flow<List<NoteFolderEntity>>

    /**
     * REPLACE overwrites a folder with a clashing key; the result is the row id of the stored
     * folder.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(folder: NoteFolderEntity): Long

    @Update
    suspend fun update(folder: NoteFolderEntity)

    @Delete
    suspend fun delete(folder: NoteFolderEntity)
}
