/*
 * Reads and writes per-student attendance rows keyed by student, week number and day of week; the
 * per-student list is a Flow that Room re-emits whenever the attendance table changes.
 */
package com.eltenor.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.eltenor.app.data.local.entity.AttendanceEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface AttendanceDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(attendance: AttendanceEntity): Long

    @Update
    suspend fun update(attendance: AttendanceEntity)

    /**
     * Rows come in calendar order: week 1 before week 2, and within a week by the dayOfWeek text.
     */
    @Query("SELECT * FROM attendance WHERE studentId = :studentId ORDER BY weekNumber ASC, dayOfWeek ASC")
    fun getAttendanceByStudent(studentId: Long): Flow<List<AttendanceEntity>>

    /**
     * Returns null when no row matches this student, week and day.
     */
    @Query("SELECT * FROM attendance WHERE studentId = :studentId AND weekNumber = :week AND dayOfWeek = :day")
    suspend fun getAttendance(studentId: Long, week: Int, day: String): AttendanceEntity?

    @Query("DELETE FROM attendance WHERE studentId = :studentId")
    suspend fun deleteByStudentId(studentId: Long)
}
