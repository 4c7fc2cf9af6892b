/*
 * Manages the students of a class: active and archived per-class lists come as Flows, newest
 * id first. Lookups are one-shot, and all of a class's students, archived ones included,
 * can be removed in one statement.
 */
package com.eltenor.app.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.eltenor.app.data.local.entity.StudentEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface StudentDao {
    /**
     * REPLACE makes insert overwrite a student with a clashing key; the returned Long is the row
     * id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(student: StudentEntity): Long

    @Update
    suspend fun update(student: StudentEntity)

    @Delete
    suspend fun delete(student: StudentEntity)

    @Query("SELECT * FROM students WHERE classId = :classId AND isArchived = 0 ORDER BY id DESC")
    fun getStudentsByClass(classId: Long): Flow<List<StudentEntity>>

    @Query("SELECT * FROM students WHERE classId = :classId AND isArchived = 1 ORDER BY id DESC")
    fun getArchivedStudentsByClass(classId: Long): Flow<List<StudentEntity>>

    @Query("SELECT * FROM students WHERE id = :id")
    suspend fun getStudentById(id: Long): StudentEntity?

    @Query("DELETE FROM students WHERE classId = :classId")
    suspend fun deleteByClassId(classId: Long)

    /**
     * Matches rows whose phone is not empty; a NULL is left out as well, since NOT (NULL =
     * '') is NULL. Unlike the per-class lists, this spans all classes and both archive states.
     */
    @Query("SELECT * FROM students WHERE NOT phone = ''")
    suspend fun getWithPhone(): List<StudentEntity>
}
