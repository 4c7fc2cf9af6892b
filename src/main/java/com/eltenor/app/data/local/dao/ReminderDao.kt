/*
 * Stores reminders linked to a class and exposes them as Flows sorted by dateTime, so the
 * earliest reminder comes first.
 */
package com.eltenor.app.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.eltenor.app.data.local.entity.ReminderEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ReminderDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(reminder: ReminderEntity): Long

    @Update
    suspend fun update(reminder: ReminderEntity)

    @Delete
    suspend fun delete(reminder: ReminderEntity)

    /**
     * Uses the same ordering as getAllReminders, but limited to one class.
     */
    @Query("SELECT * FROM reminders WHERE classId = :classId ORDER BY dateTime ASC")
    fun getRemindersByClass(classId: Long): Flow<List<ReminderEntity>>

    @Query("SELECT * FROM reminders ORDER BY dateTime ASC")
    fun getAllReminders(): Flow<List<ReminderEntity>>

    /**
     * Clears all of a class's reminders in one statement; a class with none matches nothing.
     */
    @Query("DELETE FROM reminders WHERE classId = :classId")
    suspend fun deleteByClassId(classId: Long)
}
