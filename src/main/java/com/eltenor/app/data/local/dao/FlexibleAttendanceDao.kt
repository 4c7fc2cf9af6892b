/*
 * Keeps attendance records tied to a student, a time slot, a day and a date string. Day-level
 * reads return one-shot lists to suspend callers, while a student's history is a Flow, newest date
 * first.
 */
package com.eltenor.app.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.eltenor.app.data.local.entity.FlexibleAttendanceEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface FlexibleAttendanceDao {
    /**
     * Uses the default ABORT strategy, so a clashing primary key throws instead of overwriting the
     * record.
     */
    @Insert
    suspend fun insert(record: FlexibleAttendanceEntity): Long

    @Update
    suspend fun update(record: FlexibleAttendanceEntity)

    @Delete
    suspend fun delete(record: FlexibleAttendanceEntity)

    @Query("SELECT * FROM flexible_attendance WHERE slotId IN (SELECT id FROM time_slots WHERE dayId = :dayId) AND date = :date")
    suspend fun getByDayAndDate(dayId: Long, date: String): List<FlexibleAttendanceEntity>

    /**
     * BETWEEN includes both ends and compares the date strings as text, so it follows calendar
     * order only when dates are stored as zero-padded year-month-day text.
     */
    @Query("SELECT * FROM flexible_attendance WHERE slotId IN (SELECT id FROM time_slots WHERE dayId = :dayId) AND date BETWEEN :fromDate AND :toDate")
    suspend fun getInDateRange(
        dayId: Long,
        fromDate: String,
        toDate: String
    ): List<FlexibleAttendanceEntity>

    @Query("SELECT * FROM flexible_attendance WHERE studentId = :studentId ORDER BY date DESC")
    fun getByStudent(studentId: Long): Flow<List<FlexibleAttendanceEntity>>

    @Query("SELECT * FROM flexible_attendance WHERE slotId IN (SELECT id FROM time_slots WHERE dayId = :dayId)")
    suspend fun getAllForDay(dayId: Long): List<FlexibleAttendanceEntity>

    /**
     * Returns null when no record exists for this student, slot and date; deleteRecord below
     * removes records by the same three values.
     */
    @Query("SELECT * FROM flexible_attendance WHERE studentId = :studentId AND slotId = :slotId AND date = :date")
    suspend fun getRecord(
        studentId: Long,
        slotId: Long,
        date: String
    ): FlexibleAttendanceEntity?

    @Query("DELETE FROM flexible_attendance WHERE studentId = :studentId AND slotId = :slotId AND date = :date")
    suspend fun deleteRecord(studentId: Long, slotId: Long, date: String)
}
