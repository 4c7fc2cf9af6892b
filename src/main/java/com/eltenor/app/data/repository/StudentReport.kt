/*
 * Bundles a flexible student with present, finished and total-marked counts and a list of
 * attendance records.
 */
package com.eltenor.app.data.repository

import com.eltenor.app.data.local.entity.FlexibleAttendanceEntity
import com.eltenor.app.data.local.entity.FlexibleStudentEntity

data class StudentReport(
    val student: FlexibleStudentEntity,
    val presentCount: Int,
    val finishedCount: Int,
    val totalMarked: Int,
    val records: List<FlexibleAttendanceEntity>
)
