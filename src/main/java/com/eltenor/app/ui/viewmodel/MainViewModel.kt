/*
 * Serves the app's screens by turning repository flows into StateFlows and launching repository
 * writes in viewModelScope. Global lists such as classes, notes, reminders and the weekly
 * timetable are shared with stateIn. Student, reminder and class-note lists follow the selected
 * class id through flatMapLatest. selectClass is the entry point for class-bound state: it sets
 * the selected entity, the id that drives those lists and the current week, and the init collector
 * rebuilds the attendance map each time the student list changes. Most write methods call
 * refreshStats after the repository call, so the stats map reflects the change.
 */
package com.eltenor.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.eltenor.app.data.local.entity.AttendanceEntity
import com.eltenor.app.data.local.entity.ClassEntity
import com.eltenor.app.data.local.entity.ClassNoteEntity
import com.eltenor.app.data.local.entity.NoteEntity
import com.eltenor.app.data.local.entity.NoteFolderEntity
import com.eltenor.app.data.local.entity.ReminderEntity
import com.eltenor.app.data.local.entity.StudentEntity
import com.eltenor.app.data.local.entity.WeeklyEntryEntity
import com.eltenor.app.data.local.entity.WeeklyHourEntity
import com.eltenor.app.data.repository.ElteNorRepository
import com.eltenor.app.utils.PersianUtils
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class MainViewModel(
    internal val repository: ElteNorRepository,
) : ViewModel() {

    // Settings
    private val _settings = MutableStateFlow<Map<String, String>>(emptyMap())
    /**
     * The whole key/value map is replaced on every load, so collectors always see one complete
     * snapshot rather than single-key updates.
     */
    val settings: StateFlow<Map<String, String>> = _settings.asStateFlow()
    // همین که باشه، setting لود شده
    private val _settingsReady = MutableStateFlow(false)
    /**
     * Only ever set to true, by the init load and by refreshSettings, so once it flips it stays
     * true for the life of this model.
     */
    val settingsReady: StateFlow<Boolean> = _settingsReady.asStateFlow()

    // Stats (آخرین لود)
    private val _stats = MutableStateFlow<Map<String, Any>>(emptyMap())
    /**
     * Replaced as a whole by each refreshStats; its keys and value types are whatever
     * repository.getStatistics returns.
     */
    val stats: StateFlow<Map<String, Any>> = _stats.asStateFlow()

    // Classes
    val activeClasses: StateFlow<List<ClassEntity>> =
        repository.getActiveClasses().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
    /**
     * Like activeClasses, starts as an empty list and keeps its upstream collection alive for 5000
     * ms after the last subscriber leaves, so a short gap such as a screen rotation does not
     * restart the query.
     */
    val archivedClasses: StateFlow<List<ClassEntity>> =
        repository.getArchivedClasses().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Selected class
    internal val _selectedClassId = MutableStateFlow<Long?>(null)
    /**
     * Holds the full entity for display, while _selectedClassId drives the per-class flows;
     * selectClass sets both, and updateClass refreshes only this one, since the id does not
     * change.
     */
    private val _selectedClass = MutableStateFlow<ClassEntity?>(null)
    val selectedClass: StateFlow<ClassEntity?> = _selectedClass.asStateFlow()

    /**
     * flatMapLatest cancels the previous class's query as soon as the id changes, so students of
     * an old class cannot arrive after a switch; a null id yields an empty list.
     */
    val students: StateFlow<List<StudentEntity>> = _selectedClassId
        .flatMapLatest { id -> if (id == null) flowOf(emptyList()) else repository.getStudentsByClass(id) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val archivedStudents: StateFlow<List<StudentEntity>> = _selectedClassId
        .flatMapLatest { id -> if (id == null) flowOf(emptyList()) else repository.getArchivedStudentsByClass(id) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val reminders: StateFlow<List<ReminderEntity>> = _selectedClassId
        .flatMapLatest { id -> if (id == null) flowOf(emptyList()) else repository.getRemindersByClass(id) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val classNotes: StateFlow<List<ClassNoteEntity>> = _selectedClassId
        .flatMapLatest { id -> if (id == null) flowOf(emptyList()) else repository.getClassNotes(id) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Not tied to the selected class: every note comes through here, archived or not, as the
     * repository provides them.
     */
    val notes: StateFlow<List<NoteEntity>> =
        repository.getAllNotes().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Attendance of all students of selected class (latest)
    internal val _attendanceMap = MutableStateFlow<Map<Long, List<AttendanceEntity>>>(emptyMap())
    /**
     * Keyed by student id; rebuilt in full by the init collector and patched one student at a time
     * by toggleAttendance.
     */
    val attendanceMap: StateFlow<Map<Long, List<AttendanceEntity>>> = _attendanceMap.asStateFlow()

    // ---- موارد ثابت شده مثل تقویم هفتگی ----
    val allReminders: StateFlow<List<ReminderEntity>> =
        repository.getAllReminders().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
    val weeklyHours: StateFlow<List<WeeklyHourEntity>> =
        repository.getWeeklyHours().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
    val weeklyEntries: StateFlow<List<WeeklyEntryEntity>> =
        repository.getWeeklyEntries().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
    val noteFolders: StateFlow<List<NoteFolderEntity>> =
        repository.getNoteFolders().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
    val archivedNotes: StateFlow<List<NoteEntity>> =
        repository.getArchivedNotes().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
    val archivedNoteFolders: StateFlow<List<NoteFolderEntity>> =
        repository.getArchivedNoteFolders().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    init {
        viewModelScope.launch {
            // Settings load first and the ready flag is raised before stats start, so screens
            // waiting on settingsReady are not held up by the statistics query.
            _settings.value = repository.getSettingsMap()
            _settingsReady.value = true
            refreshStats()
        }

        // Reload attendance whenever the student list changes
        viewModelScope.launch {
            // Runs for the life of the view model, which also keeps the students StateFlow
            // subscribed while it lives.
            // Each student's attendance is read once, one query after another; if the user
            // switched class meanwhile, the stale map is dropped.
            students.collect(AttendanceCollector(this@MainViewModel))
        }
    }

    fun refreshSettings() {
        viewModelScope.launch {
            _settings.value = repository.getSettingsMap()
            _settingsReady.value = true
        }
    }

    fun refreshStats() {
        viewModelScope.launch {
            _stats.value = repository.getStatistics()
        }
    }

    /**
     * After writing one key the full map is read back, so _settings matches stored data even if
     * the repository normalises the value.
     */
    fun setSetting(key: String, value: String) {
        viewModelScope.launch {
            repository.setSetting(key, value)
            _settings.value = repository.getSettingsMap()
        }
    }

    // Classes CRUD
    fun addClass(name: String, numWeeks: Int, day: String, startTime: String,
                 endTime: String = "", holidays: String = "",
                 startDate: String = "",
                 classDays: String = "all",
                 keepPastActive: Boolean = false) {
        // A blank startDate falls back to today's Gregorian date, which guessCurrentWeek later
        // uses as the term start.
        viewModelScope.launch {
            val now = PersianUtils.nowDateTime()
            repository.insertClass(
                ClassEntity(
                    name = name, numWeeks = numWeeks, day = day, startTime = startTime,
                    endTime = endTime, creationDate = now,
                    holidays = holidays,
                    startDate = startDate.ifBlank { PersianUtils.todayGregorian() },
                    classDays = classDays, keepPastActive = keepPastActive
                )
            )
            refreshStats()
        }
    }

    fun updateClass(c: ClassEntity) {
        viewModelScope.launch {
            repository.updateClass(c)
            // Only the cached selected entity is refreshed here; the per-class lists key on the
            // id, which is unchanged.
            if (_selectedClass.value?.id == c.id) _selectedClass.value = c
        }
    }

    fun deleteClass(id: Long) {
        viewModelScope.launch {
            repository.deleteClass(id)
            // Clearing the selection after deletion empties the class-bound lists and the
            // attendance map and resets the week to 1.
            if (_selectedClassId.value == id) selectClass(null)
            refreshStats()
        }
    }

    fun archiveClass(id: Long) {
        viewModelScope.launch {
            repository.archiveClass(id)
            // Archiving the open class clears the selection the same way deleting it does.
            if (_selectedClassId.value == id) selectClass(null)
            refreshStats()
        }
    }

    fun restoreClass(id: Long) {
        viewModelScope.launch {
            // Restoring does not reselect the class; the user has to pick it again.
            repository.restoreClass(id)
            refreshStats()
        }
    }

    /**
     * Sets the entity before the id, so when the id-driven flows react, selectedClass already
     * matches them.
     */
    fun selectClass(c: ClassEntity?) {
        _selectedClass.value = c
        _selectedClassId.value = c?.id
        if (c != null) {
            // محاسبه هفته فعلی برای این کلاس بعد از انتخاب
            _selectedWeek.value = guessCurrentWeek(c)
        } else {
            // The init collector would receive an empty student list anyway; clearing here makes
            // the reset immediate.
            _attendanceMap.value = emptyMap()
            _selectedWeek.value = 1
        }
    }

    fun deleteStudent(s: StudentEntity) {
        viewModelScope.launch {
            repository.deleteStudent(s)
            refreshStats()
        }
    }

    fun archiveStudent(s: StudentEntity) {
        viewModelScope.launch {
            // Archiving is a flag on a copy of the entity, not a delete, so restoreStudent can
            // bring the row back unchanged.
            repository.updateStudent(s.copy(isArchived = true))
            refreshStats()
        }
    }

    fun restoreStudent(s: StudentEntity) {
        viewModelScope.launch {
            repository.updateStudent(s.copy(isArchived = false))
            refreshStats()
        }
    }

    // هفته‌ی انتخابی — هفته جاری ترم
    private val _selectedWeek = MutableStateFlow(1)
    val selectedWeek: StateFlow<Int> = _selectedWeek.asStateFlow()

    /**
     * Clamps to the class's week range, for example week 20 with numWeeks 16 becomes 16, and with
     * no class or numWeeks 0 the range collapses to 1..1.
     */
    fun setSelectedWeek(week: Int) {
        val c = _selectedClass.value
        val maxWeek = c?.numWeeks ?: 1
        _selectedWeek.value = week.coerceIn(1, maxWeek.coerceAtLeast(1))
    }

    /**
     * محاسبهٔ هفتهٔ فعلی نسبت به شروع ترم.
     * start → یک Saturday قبلی تا الان.
     * برگشت فقط عدد هفته در بازهٔ 1..numWeeks
     */
    private fun guessCurrentWeek(c: ClassEntity): Int {
        return try {
            // Only the first ten characters are parsed as year-month-day; any value that does not
            // split that way throws and the catch returns week 1.
            val startDateStr = c.startDate.ifBlank { c.creationDate }.take(10)
            val parts = startDateStr.split("-")
            val cal = java.util.Calendar.getInstance()
            // Calendar months are zero-based, hence the minus one; the time is set to midnight so
            // the difference counts whole days.
            cal.set(parts[0].toInt(), parts[1].toInt() - 1, parts[2].toInt(), 0, 0, 0)
            cal.set(java.util.Calendar.MILLISECOND, 0)
            // برو به شنبه
            while (cal.get(java.util.Calendar.DAY_OF_WEEK) != java.util.Calendar.SATURDAY) {
                // Steps back to the Saturday on or before the start, so weeks run Saturday to
                // Friday; a Wednesday start moves back four days.
                cal.add(java.util.Calendar.DATE, -1)
            }
            val startSat = cal.timeInMillis
            // Using noon today keeps the difference half a day away from a day boundary, so a
            // one-hour daylight-saving shift cannot change the week count.
            val now = java.util.Calendar.getInstance().apply {
                set(java.util.Calendar.HOUR_OF_DAY, 12); set(java.util.Calendar.MINUTE, 0)
                set(java.util.Calendar.SECOND, 0); set(java.util.Calendar.MILLISECOND, 0)
            }.timeInMillis
            val diff = now - startSat
            // A start in the future gives week 1; otherwise 17 days after the start Saturday gives
            // 17 / 7 = 2, plus 1, week 3, capped at numWeeks.
            if (diff < 0) return 1
            ((diff / (7 * 24 * 60 * 60 * 1000L)).toInt() + 1)
                .coerceIn(1, c.numWeeks.coerceAtLeast(1))
        } catch (_: Exception) { 1 }
    }

    // Students CRUD
    fun addStudent(classId: Long, name: String, fee: String = "", notes: String = "", phone: String = "") {
        viewModelScope.launch {
            // Inserts only while that class is still selected, so a student is never added to a
            // class the user has already left.
            if (_selectedClassId.value != classId) return@launch
            repository.insertStudent(StudentEntity(classId = classId, name = name, fee = fee, notes = notes, phone = phone))
            refreshStats()
        }
    }

    fun updateStudent(s: StudentEntity) {
        // No refreshStats here, since editing a student's fields does not change any counts.
        viewModelScope.launch { repository.updateStudent(s) }
    }

    // لیست مخاطبان گوشی
    private val _contacts = MutableStateFlow<List<ElteNorRepository.ContactItem>>(emptyList())
    val contacts: StateFlow<List<ElteNorRepository.ContactItem>> = _contacts.asStateFlow()
    /**
     * Suspends on the repository's contact read and replaces the list in one step.
     */
    fun loadContacts() {
        viewModelScope.launch {
            _contacts.value = repository.getContactList()
        }
    }

    // Attendance
    fun toggleAttendance(studentId: Long, week: Int, day: String, currentPresent: Boolean) {
        // The id is captured before the coroutine starts, so the later check compares against the
        // class that was open when the user tapped.
        val classId = _selectedClassId.value
        if (classId == null) return
        viewModelScope.launch {
            // Stores the negation of the state the UI showed, so the caller must pass the value it
            // displayed.
            repository.setAttendance(studentId, week, day, !currentPresent)
            // گرفتن لیست آخر برای این دانشجو و آپدیت ایکی
            val fresh = repository.getAttendanceByStudent(studentId).first()
            // Copied after the read, so a toggle that finished meanwhile is kept.
            val map = _attendanceMap.value.toMutableMap()
            map[studentId] = fresh
            // فقط اگر هنوز همون کلاس انتخاب شده باشه
            if (_selectedClassId.value == classId) {
                _attendanceMap.value = map
            }
            // Attendance changes the statistics, so they are reloaded even if the map update above
            // was skipped.
            refreshStats()
        }
    }

    // Reminders
    fun addReminder(classId: Long, title: String, dateTime: String, message: String, sound: String,
                    scope: String = "term", className: String = "", onSaved: (ReminderEntity) -> Unit = {}) {
        // scope defaults to term and className to empty; both are stored as given. onSaved gets the
        // stored reminder with its id (the screen sets its alarm).
        viewModelScope.launch {
            val r = ReminderEntity(
                classId = classId, title = title, dateTime = dateTime, message = message,
                soundName = sound, scope = scope, className = className
            )
            onSaved(r.copy(id = repository.insertReminder(r)))
            refreshStats()
        }
    }

    // Weekly hours / entries
    fun addWeeklyHour(label: String) { viewModelScope.launch { repository.insertWeeklyHour(label) } }
    fun updateWeeklyHour(h: WeeklyHourEntity) { viewModelScope.launch { repository.updateWeeklyHour(h) } }
    fun deleteWeeklyHour(h: WeeklyHourEntity) { viewModelScope.launch { repository.deleteWeeklyHour(h) } }
    /**
     * Upsert keyed by day and hour id, so saving the same cell twice replaces its text instead of
     * adding a row.
     */
    fun saveWeeklyEntry(day: String, hourId: Long, text: String) {
        viewModelScope.launch {
            repository.upsertWeeklyEntry(day, hourId, text)
        }
    }
    fun updateReminder(r: ReminderEntity) { viewModelScope.launch { repository.updateReminder(r) } }
    fun deleteReminder(r: ReminderEntity) {
        // Only deletion refreshes stats here; updateReminder does not.
        viewModelScope.launch { repository.deleteReminder(r); refreshStats() }
    }

    // ---- Class Notes (notes inside a class) ----
    fun addClassNote(classId: Long, title: String, text: String) {
        viewModelScope.launch {
            val today = PersianUtils.todayGregorian()
            // Names the device's current weekday in Persian, with an empty string if the lookup
            // fails or misses.
            val dayOfWeek = try {
                val cal = java.util.Calendar.getInstance()
                mapOf(java.util.Calendar.SATURDAY to "شنبه", java.util.Calendar.SUNDAY to "یکشنبه",
                      java.util.Calendar.MONDAY to "دوشنبه", java.util.Calendar.TUESDAY to "سه\u200cشنبه",
                      java.util.Calendar.WEDNESDAY to "چهارشنبه", java.util.Calendar.THURSDAY to "پنج\u200cشنبه",
                      java.util.Calendar.FRIDAY to "جمعه")[cal.get(java.util.Calendar.DAY_OF_WEEK)] ?: ""
            } catch (_: Exception) { "" }
            // The note's date and weekday are taken at insert time, not passed in by the caller.
            repository.insertClassNote(ClassNoteEntity(classId = classId, title = title, text = text,
                date = PersianUtils.nowDateTime(), dayOfWeek = dayOfWeek))
        }
    }
    fun updateClassNote(note: ClassNoteEntity) {
        viewModelScope.launch { repository.updateClassNote(note) }
    }
    fun deleteClassNote(note: ClassNoteEntity) {
        viewModelScope.launch { repository.deleteClassNote(note) }
    }

    // Notes (general)
    fun addNote(title: String, text: String, folderId: Long = 0, bgColor: String = "#FFFFFF",
                bgImage: String = "", inputMode: String = "type", drawPath: String = "",
                image: String? = null) {
        // folderId 0 is the default for a note created without choosing a folder.
        viewModelScope.launch {
            repository.insertNote(NoteEntity(
                title = title, text = text, createdAt = PersianUtils.nowDateTime(),
                image = image, folderId = folderId, bgColor = bgColor, bgImage = bgImage,
                inputMode = inputMode, drawPath = drawPath
            ))
        }
    }
    fun updateNote(n: NoteEntity) { viewModelScope.launch { repository.updateNote(n) } }
    fun deleteNote(n: NoteEntity) { viewModelScope.launch { repository.deleteNote(n) } }

    // Note Folders
    fun addNoteFolder(name: String, color: String = "#5C6BC0") {
        viewModelScope.launch {
            repository.insertNoteFolder(NoteFolderEntity(
                name = name, color = color, createdAt = PersianUtils.nowDateTime()
            ))
        }
    }
    fun updateNoteFolder(f: NoteFolderEntity) { viewModelScope.launch { repository.updateNoteFolder(f) } }
    fun deleteNoteFolder(f: NoteFolderEntity) { viewModelScope.launch { repository.deleteNoteFolder(f) } }

    // Archive / restore
    fun archiveNote(n: NoteEntity) { viewModelScope.launch { repository.updateNote(n.copy(isArchived = true)) } }
    /**
     * Like archiveNote, only the archived flag changes on a copy; the row is kept.
     */
    fun restoreNote(n: NoteEntity) { viewModelScope.launch { repository.updateNote(n.copy(isArchived = false)) } }
    fun archiveNoteFolder(f: NoteFolderEntity) { viewModelScope.launch { repository.updateNoteFolder(f.copy(isArchived = true)) } }
    fun restoreNoteFolder(f: NoteFolderEntity) { viewModelScope.launch { repository.updateNoteFolder(f.copy(isArchived = false)) } }

    /**
     * Returns a MainViewModel whatever modelClass is asked for, so it should only be used to
     * create this model.
     */
    class Factory(private val repository: ElteNorRepository) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = MainViewModel(repository) as T
    }
}
