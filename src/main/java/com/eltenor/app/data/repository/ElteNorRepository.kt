/*
 * Serves as the single data layer over AppDatabase, handing each call to the matching DAO for term
 * classes, the flexible day and slot system, the free-time system, notes, settings and the weekly
 * schedule. List reads return the DAO's Flow so callers can observe changes, while point reads and
 * writes are suspend calls. The report and settings methods take a one-time snapshot by calling
 * first() on those same flows and then fold the rows into plain maps. The only shared state is the
 * database handle, so no call order is required beyond a coroutine for the suspend methods.
 */
package com.eltenor.app.data.repository

import com.eltenor.app.data.local.AppDatabase
import com.eltenor.app.data.local.entity.AttendanceEntity
import com.eltenor.app.data.local.entity.ClassEntity
import com.eltenor.app.data.local.entity.ClassNoteEntity
import com.eltenor.app.data.local.entity.FlexibleAttendanceEntity
import com.eltenor.app.data.local.entity.FlexibleDayEntity
import com.eltenor.app.data.local.entity.FlexibleStudentEntity
import com.eltenor.app.data.local.entity.FreeAttendanceEntity
import com.eltenor.app.data.local.entity.FreeClassEntity
import com.eltenor.app.data.local.entity.FreeClassNoteEntity
import com.eltenor.app.data.local.entity.FreeStudentEntity
import com.eltenor.app.data.local.entity.NoteEntity
import com.eltenor.app.data.local.entity.NoteFolderEntity
import com.eltenor.app.data.local.entity.ReminderEntity
import com.eltenor.app.data.local.entity.SettingEntity
import com.eltenor.app.data.local.entity.StudentEntity
import com.eltenor.app.data.local.entity.TimeSlotEntity
import com.eltenor.app.data.local.entity.WeeklyEntryEntity
import com.eltenor.app.data.local.entity.WeeklyHourEntity
import com.eltenor.app.utils.PersianUtils

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class ElteNorRepository(private val db: AppDatabase) {

    // ── Term Classes ──────────────────────────────────────
    fun getActiveClasses() = db.classDao().getActiveClasses()
    fun getArchivedClasses() = db.classDao().getArchivedClasses()
    fun getAllClasses() = db.classDao().getAllClasses()
    suspend fun getClassById(id: Long) = db.classDao().getClassById(id)
    suspend fun insertClass(c: ClassEntity) = db.classDao().insert(c)
    suspend fun updateClass(c: ClassEntity) = db.classDao().update(c)
    suspend fun deleteClass(id: Long) {
        // The class's students and their attendance go with it, so they leave the contact list.
        for (s in db.studentDao().getStudentsByClass(id).first() + db.studentDao().getArchivedStudentsByClass(id).first())
            db.attendanceDao().deleteByStudentId(s.id)
        db.studentDao().deleteByClassId(id)
        db.classDao().deleteById(id)
    }
    /**
     * Loads the row and writes back a copy with only the archive flag changed, so every other
     * column survives; an unknown id returns quietly without writing anything.
     */
    suspend fun archiveClass(id: Long) {
        val c = db.classDao().getClassById(id) ?: return
        db.classDao().update(c.copy(isArchived = true))
    }
    /**
     * Mirrors archiveClass with the flag cleared, and is likewise a no-op when the id is missing.
     */
    suspend fun restoreClass(id: Long) {
        val c = db.classDao().getClassById(id) ?: return
        db.classDao().update(c.copy(isArchived = false))
    }

    // ── Students ──────────────────────────────────────────
    fun getStudentsByClass(classId: Long) = db.studentDao().getStudentsByClass(classId)
    fun getArchivedStudentsByClass(classId: Long) = db.studentDao().getArchivedStudentsByClass(classId)
    suspend fun insertStudent(s: StudentEntity) = db.studentDao().insert(s)
    suspend fun updateStudent(s: StudentEntity) = db.studentDao().update(s)
    suspend fun deleteStudent(s: StudentEntity) = db.studentDao().delete(s)

    // All phone numbers across both systems (term + free-class) for the contact list.
    suspend fun getContactList(): List<ContactItem> {
        // Each system is queried inside its own try, so if one query throws, the list still holds
        // the other system's contacts instead of failing as a whole; the third field tags which
        // system the row came from.
        val term = try { db.studentDao().getWithPhone().map { ContactItem(it.name, it.phone, "ترمی") } } catch (_: Exception) { emptyList() }
        val free = try { db.freeStudentDao().getWithPhone().map { ContactItem(it.name, it.phone, "تایم آزاد") } } catch (_: Exception) { emptyList() }
        // Sorting happens after the merge, so both systems are interleaved by name; nothing
        // removes duplicates, so a person stored in both systems shows up twice.
        return (term + free).sortedBy { it.name }
    }

    /**
     * One row of the merged contact list; source holds the label set in getContactList.
     */
    data class ContactItem(val name: String, val phone: String, val source: String)

    // ── Attendance ────────────────────────────────────────
    fun getAttendanceByStudent(studentId: Long) = db.attendanceDao().getAttendanceByStudent(studentId)
    /**
     * Works as an upsert on the key (student, week, day): an existing row is copied with the new
     * flag so its id is kept, otherwise a fresh row is inserted. Calling it twice with the same
     * key updates one row rather than adding a second.
     */
    suspend fun setAttendance(studentId: Long, week: Int, day: String, present: Boolean) {
        val existing = db.attendanceDao().getAttendance(studentId, week, day)
        if (existing != null) db.attendanceDao().update(existing.copy(present = present))
        else db.attendanceDao().insert(AttendanceEntity(studentId = studentId, weekNumber = week, dayOfWeek = day, present = present))
    }

    // ── Reminders ─────────────────────────────────────────
    fun getRemindersByClass(classId: Long) = db.reminderDao().getRemindersByClass(classId)
    suspend fun insertReminder(r: ReminderEntity) = db.reminderDao().insert(r)
    suspend fun updateReminder(r: ReminderEntity) = db.reminderDao().update(r)
    suspend fun deleteReminder(r: ReminderEntity) = db.reminderDao().delete(r)
    fun getAllReminders() = db.reminderDao().getAllReminders()

    // ── Notes ─────────────────────────────────────────────
    fun getNoteFolders() = db.noteFolderDao().getAll()
    suspend fun insertNoteFolder(f: NoteFolderEntity) = db.noteFolderDao().insert(f)
    suspend fun updateNoteFolder(f: NoteFolderEntity) = db.noteFolderDao().update(f)
    suspend fun deleteNoteFolder(f: NoteFolderEntity) = db.noteFolderDao().delete(f)
    fun getNotesByFolder(folderId: Long) = db.noteDao().getByFolder(folderId)
    fun getAllNotes() = db.noteDao().getAllNotes()
    fun getArchivedNotes() = db.noteDao().getArchivedNotes()
    fun getArchivedNoteFolders() = db.noteFolderDao().getArchived()
    suspend fun getNoteById(id: Long) = db.noteDao().getNoteById(id)
    suspend fun insertNote(n: NoteEntity) = db.noteDao().insert(n)
    suspend fun updateNote(n: NoteEntity) = db.noteDao().update(n)
    suspend fun deleteNote(n: NoteEntity) = db.noteDao().delete(n)

    // ── Settings ──────────────────────────────────────────
    fun getAllSettings(): Flow<Map<String, String>> =
        db.settingDao().getAllSettings().map { list -> list.associate { it.key to it.value } }
    /**
     * Falls back to the caller's default only when the DAO returns null for the key; a stored
     * value is returned as is.
     */
    suspend fun getSetting(key: String, default: String = "") = db.settingDao().getSetting(key) ?: default
    suspend fun setSetting(key: String, value: String) = db.settingDao().insert(SettingEntity(key, value))

    /**
     * Builds the full settings view by layering stored rows over built-in defaults, so screens
     * always find these keys even before anything has been saved.
     */
    suspend fun getSettingsMap(): Map<String, String> {
        val defaults = mapOf(
            "display_mode" to "color",
            "selected_color" to "#4CAF50",
            "gradient_style" to "Random Splash",
            "theme" to "blue",
            "calendar_shape" to "circle",
            "calendar_type" to "shamsi",
            "mark_style" to "fantasy",
            "cell_size" to "small",
            "fantasy_mode" to "fixed",
            "fantasy_image" to "4",
            "lock_timeout" to "0",
            "onboarding_done" to "false"
        )
        // This local name shadows the database property for the rest of the method; it holds the
        // snapshot of stored settings as a map.
        val db = getAllSettings().first()
        // On a key clash the right-hand map wins, so stored values override defaults, and stored
        // keys with no default are passed through. For example, a stored theme of green yields
        // theme green while every other key keeps its default.
        return defaults + db
    }

    // ── Stats ─────────────────────────────────────────────
    suspend fun getStatistics(): Map<String, Any> {
        val term = getTermReport()
        val free = getFreeReport()
        val totalNotes = getAllNotes().first().size
        return term + free + mapOf("total_notes" to totalNotes)
    }

    // Term (student-tracking) stats.
    suspend fun getTermReport(): Map<String, Any> {
        val active = getActiveClasses().first()
        val archived = getArchivedClasses().first().size
        // The five active classes with the highest ids, by name, newest id first.
        val recent = active.sortedByDescending { it.id }.take(5).map { it.name }
        var totalStudents = 0; var totalReminders = 0
        var present = 0; var total = 0
        var paidCount = 0; var unpaidCount = 0
        var paid = 0L; var unpaid = 0L
        for (c in active) {
            val students = getStudentsByClass(c.id).first()
            totalStudents += students.size
            // A free class can have the same id: only this system's reminders count.
            totalReminders += getRemindersByClass(c.id).first().count { it.scope == "term" }
            for (s in students) {
                val att = getAttendanceByStudent(s.id).first()
                total += att.size; present += att.count { it.present }
                // Fee is free text; only its digits count as the amount.
                val amt = s.fee.filter { it.isDigit() }.toLongOrNull() ?: 0L
                if (s.feePaid) { paidCount++; paid += amt } else { unpaidCount++; unpaid += amt }
            }
        }
        // Percentage of present marks among all marks for students of active classes, e.g. 30
        // present of 40 gives 75.0; with no marks at all it is 0.0 rather than a division by zero.
        val rate = if (total > 0) present * 100.0 / total else 0.0
        return mapOf("total_classes" to active.size, "archived_classes" to archived,
            "total_students" to totalStudents, "total_reminders" to totalReminders,
            "attendance_rate" to rate, "present_count" to present, "attendance_total" to total,
            "fee_paid_count" to paidCount, "fee_unpaid_count" to unpaidCount,
            "fee_paid_sum" to paid, "fee_unpaid_sum" to unpaid,
            "recent_classes" to recent)
    }

    // Free-time (Time System) stats — active classes, active students, finance across all
    // days, plus live counts of archived (deleted) classes/students for the report.
    suspend fun getFreeReport(): Map<String, Any> {
        // These two counts run outside the try below, so an exception from them still reaches the
        // caller.
        val freeClasses = freeClassCount()
        val freeStudents = freeStudentCount()
        var recentFree: List<String> = emptyList()
        var freePaid = 0L; var freeUnpaid = 0L
        var fpc = 0; var fuc = 0
        // A failure here keeps whatever was gathered so far and goes on with the archive part.
        try {
            val allFreeClasses = mutableListOf<FreeClassEntity>()
            // Classes are gathered one weekday at a time from the days list, so a class whose day
            // value is not in that list is left out of the finance totals and the recent names.
            PersianUtils.daysOfWeek.forEach { day -> allFreeClasses.addAll(db.freeClassDao().getByDay(day).first()) }
            // Same rule as the term report: the five highest ids among the gathered classes, names
            // only.
            recentFree = allFreeClasses.sortedByDescending { it.id }.take(5).map { it.name }
            for (cls in allFreeClasses) {
                val students = db.freeStudentDao().getActiveByClass(cls.id).first()
                for (s in students) {
                    // Fee text is reduced to its digits as in the term report; missing or
                    // oversized amounts count as 0.
                    val amt = s.fee.filter { it.isDigit() }.toLongOrNull() ?: 0L
                    if (s.feePaid) { fpc++; freePaid += amt } else { fuc++; freeUnpaid += amt }
                }
            }
        } catch (_: Exception) {
        }
        // Archived (deleted) entries
        val archivedClasses = try { db.freeClassDao().getAllArchived() } catch (_: Exception) { emptyList<FreeClassEntity>() }
        val archivedStudents = try { db.freeStudentDao().getAllArchived() } catch (_: Exception) { emptyList<FreeStudentEntity>() }
        // If the count query fails, the size of the list loaded just above is used instead, which
        // is 0 when that load failed too.
        val acCount = try { db.freeClassDao().countArchived() } catch (_: Exception) { archivedClasses.size }
        val asCount = try { db.freeStudentDao().countArchived() } catch (_: Exception) { archivedStudents.size }
        return mapOf("free_classes" to freeClasses, "free_students" to freeStudents,
            "free_fee_paid_count" to fpc, "free_fee_unpaid_count" to fuc,
            "free_fee_paid_sum" to freePaid, "free_fee_unpaid_sum" to freeUnpaid,
            "free_recent_classes" to recentFree,
            "free_archived_classes" to acCount, "free_archived_students" to asCount,
            "free_archived_class_names" to archivedClasses.take(10).map { "${it.name} (${it.dayOfWeek})" },
            "free_archived_student_names" to archivedStudents.take(15).map { it.name })
    }

    // ── Flexible System ─────────────────────────────────────────────
    fun getFlexibleDays(): Flow<List<FlexibleDayEntity>> = db.flexibleDayDao().getAllDays()
    fun getEnabledFlexibleDays(): Flow<List<FlexibleDayEntity>> = db.flexibleDayDao().getEnabledDays()
    suspend fun getFlexibleDayById(id: Long) = db.flexibleDayDao().getById(id)
    suspend fun getFlexibleDayByName(name: String) = db.flexibleDayDao().getByDayOfWeek(name)
    suspend fun updateFlexibleDay(day: FlexibleDayEntity) = db.flexibleDayDao().update(day)

    fun getTimeSlots(dayId: Long) = db.timeSlotDao().getSlotsByDay(dayId)
    suspend fun getCurrentTimeSlots(dayId: Long) = db.timeSlotDao().getCurrentSlots(dayId)
    suspend fun getActiveSlotsForDate(dayId: Long, date: String) = db.timeSlotDao().getActiveSlotsForDate(dayId, date)

    // Replace all current time slots for a day with a new list.
    // Past sessions keep their original data because attendance is keyed by slot id and the
    // old slots are end-dated (soft-deleted) rather than physically removed.
    suspend fun replaceTimeSlots(dayId: Long, newSlots: List<Pair<String, String>>) {
        val today = PersianUtils.todayGregorian()
        val yesterday = PersianUtils.yesterdayGregorian()
        db.timeSlotDao().let { dao ->
            val current = dao.getCurrentSlots(dayId)
            // Setting effectiveTo instead of deleting keeps old slot ids, which earlier attendance
            // rows still point to.
            for (s in current) dao.update(s.copy(effectiveTo = yesterday))
            newSlots.forEachIndexed { idx, (st, en) ->
                dao.insert(TimeSlotEntity(dayId = dayId, startTime = st, endTime = en,
                    effectiveFrom = today, sortOrder = idx))
            }
        }
    }
    // Append a single time slot after the current ones.
    suspend fun addTimeSlot(dayId: Long, start: String, end: String) {
        val today = PersianUtils.todayGregorian()
        val dao = db.timeSlotDao()
        val existing = dao.getCurrentSlots(dayId)
        // The new slot's sortOrder is the number of current slots, so with three live slots
        // (orders 0 to 2) it gets 3 and sorts last.
        dao.insert(TimeSlotEntity(dayId = dayId, startTime = start, endTime = end,
            effectiveFrom = today, sortOrder = existing.size))
    }

    fun getFlexibleStudents(dayId: Long) = db.flexibleStudentDao().getStudentsByDay(dayId)
    suspend fun addFlexibleStudent(dayId: Long, name: String, notes: String = "") {
        val dao = db.flexibleStudentDao()
        // The per-day student count becomes the new sortOrder, placing the student after those
        // already on that day.
        val order = dao.countByDay(dayId)
        dao.insert(FlexibleStudentEntity(dayId = dayId, name = name, notes = notes, sortOrder = order))
    }
    suspend fun updateFlexibleStudent(s: FlexibleStudentEntity) = db.flexibleStudentDao().update(s)
    suspend fun deleteFlexibleStudent(s: FlexibleStudentEntity) = db.flexibleStudentDao().delete(s)
    /**
     * Stamps the given date on the student and changes nothing else; an unknown id is ignored.
     */
    suspend fun markStudentFinished(studentId: Long, date: String) {
        val s = db.flexibleStudentDao().getById(studentId) ?: return
        db.flexibleStudentDao().update(s.copy(finishedDate = date))
    }

    // none -> present -> finished -> none
    suspend fun cycleAttendance(studentId: Long, slotId: Long, date: String) {
        val dao = db.flexibleAttendanceDao()
        val existing = dao.getRecord(studentId, slotId, date)
        if (existing == null) {
            dao.insert(FlexibleAttendanceEntity(studentId = studentId, slotId = slotId, date = date, status = "present"))
        } else when (existing.status) {
            "present" -> dao.update(existing.copy(status = "finished"))
            else -> dao.delete(existing)
        }
    }
    /**
     * Sets a status directly instead of cycling; a null status means no record, so an existing row
     * is deleted and nothing is inserted.
     */
    suspend fun setAttendanceStatus(studentId: Long, slotId: Long, date: String, status: String?) {
        val dao = db.flexibleAttendanceDao()
        val existing = dao.getRecord(studentId, slotId, date)
        // Returning here keeps a null status from reaching the insert below.
        if (status == null) { if (existing != null) dao.delete(existing); return }
        // An existing row is copied so its id stays the same; any status string is accepted.
        if (existing != null) dao.update(existing.copy(status = status))
        else dao.insert(FlexibleAttendanceEntity(studentId = studentId, slotId = slotId, date = date, status = status))
    }
    suspend fun getAttendanceInRange(dayId: Long, from: String, to: String) = db.flexibleAttendanceDao().getInDateRange(dayId, from, to)
    suspend fun getAllAttendanceForDay(dayId: Long) = db.flexibleAttendanceDao().getAllForDay(dayId)

    // ── Flexible System: report ─────────────────────
    suspend fun getDayReport(dayId: Long): List<StudentReport> {
        val students = db.flexibleStudentDao().getStudentsByDay(dayId).first()
        val allAtt = db.flexibleAttendanceDao().getAllForDay(dayId)
        return students.map { s ->
            val rec = allAtt.filter { it.studentId == s.id }
            // The total is the count of every record for the student, so records with a status
            // other than present or finished count toward it without adding to either tally.
            StudentReport(s, rec.count { it.status == "present" }, rec.count { it.status == "finished" }, rec.size, rec)
        }
    }

    // ── Flexible System: class notes ─────────────
    fun getClassNotes(classId: Long) = db.classNoteDao().getByClass(classId)
    suspend fun insertClassNote(note: ClassNoteEntity) = db.classNoteDao().insert(note)
    suspend fun updateClassNote(note: ClassNoteEntity) = db.classNoteDao().update(note)
    suspend fun deleteClassNote(note: ClassNoteEntity) = db.classNoteDao().delete(note)

    // ── Free Time System ────────────────────────────────────────────
    fun getFreeClassesByDay(day: String) = db.freeClassDao().getByDay(day)
    fun getFreeClassesArchivedByDay(day: String) = db.freeClassDao().getArchivedByDay(day)
    suspend fun getFreeClass(id: Long) = db.freeClassDao().getById(id)
    suspend fun insertFreeClass(c: FreeClassEntity) = db.freeClassDao().insert(c)
    suspend fun updateFreeClass(c: FreeClassEntity) = db.freeClassDao().update(c)
    suspend fun deleteFreeClass(id: Long) = db.freeClassDao().deleteById(id)

    fun getFreeStudentsActive(classId: Long) = db.freeStudentDao().getActiveByClass(classId)
    fun getFreeStudentsArchived(classId: Long) = db.freeStudentDao().getArchivedByClass(classId)
    suspend fun insertFreeStudent(s: FreeStudentEntity) = db.freeStudentDao().insert(s)
    suspend fun updateFreeStudent(s: FreeStudentEntity) = db.freeStudentDao().update(s)
    suspend fun deleteFreeStudent(s: FreeStudentEntity) = db.freeStudentDao().delete(s)

    suspend fun getFreeAttendance(studentId: Long) = db.freeAttendanceDao().getByStudent(studentId)
    /**
     * Attendance here is stored as presence only: marking present inserts a row, marking absent
     * deletes the row for that student and date, so absence is the lack of a row.
     */
    suspend fun setFreeAttendance(studentId: Long, date: String, present: Boolean) {
        if (!present) db.freeAttendanceDao().delete(studentId, date)
        else db.freeAttendanceDao().insert(FreeAttendanceEntity(studentId = studentId, date = date, present = true))
    }

    fun getFreeClassNotes(classId: Long) = db.freeClassNoteDao().getByClass(classId)
    suspend fun insertFreeClassNote(n: FreeClassNoteEntity) = db.freeClassNoteDao().insert(n)
    suspend fun updateFreeClassNote(n: FreeClassNoteEntity) = db.freeClassNoteDao().update(n)
    suspend fun deleteFreeClassNote(n: FreeClassNoteEntity) = db.freeClassNoteDao().delete(n)

    suspend fun freeClassCount() = db.freeClassDao().countActive()
    suspend fun freeStudentCount() = db.freeStudentDao().countActive()

    // ── Weekly Schedule ──────────────────────────────────────────────────────
    fun getWeeklyHours() = db.weeklyHourDao().getAll()
    fun getWeeklyEntries() = db.weeklyEntryDao().getAll()
    /**
     * New rows go after the current highest sortOrder, e.g. a max of 4 gives 5; the returned Long
     * is the value the DAO insert returns.
     */
    suspend fun insertWeeklyHour(title: String): Long {
        val order = (db.weeklyHourDao().maxOrder() ?: -1) + 1
        return db.weeklyHourDao().insert(WeeklyHourEntity(label = title, sortOrder = order))
    }
    suspend fun updateWeeklyHour(h: WeeklyHourEntity) = db.weeklyHourDao().update(h)
    suspend fun deleteWeeklyHour(h: WeeklyHourEntity) = db.weeklyHourDao().delete(h)
    /**
     * A blank or whitespace-only cell text is treated as clearing the cell, so no empty entries
     * are stored; other text replaces the cell's row for that day and hour.
     */
    suspend fun upsertWeeklyEntry(day: String, hourId: Long, text: String) {
        db.weeklyEntryDao().deleteCell(day, hourId)
        if (text.isNotBlank()) db.weeklyEntryDao().insert(WeeklyEntryEntity(dayOfWeek = day, hourId = hourId, text = text))
    }
}
