/*
 * Records free-class attendance, one row per student and date string, through one-shot suspend
 * reads rather than Flows.
 */
package com.eltenor.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.eltenor.app.data.local.entity.FreeAttendanceEntity

@Dao
interface FreeAttendanceDao {
    /**
     * REPLACE overwrites any row whose primary key or unique index clashes with the new one,
     * instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(attendance: FreeAttendanceEntity): Long

    @Query("SELECT * FROM free_attendance WHERE studentId = :studentId AND date = :date")
    suspend fun get(studentId: Long, date: String): FreeAttendanceEntity?

    @Query("SELECT * FROM free_attendance WHERE studentId = :studentId ORDER BY date ASC")
    suspend fun getByStudent(studentId: Long): List<FreeAttendanceEntity>

    /**
     * Removes the mark for one student on one date; a date with no row deletes nothing.
     */
    @Query("DELETE FROM free_attendance WHERE studentId = :studentId AND date = :date")
    suspend fun delete(studentId: Long, date: String)
}
