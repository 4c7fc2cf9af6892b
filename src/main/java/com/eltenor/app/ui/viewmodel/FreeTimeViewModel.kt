/*
 * Holds the screen state for free-time classes and turns each user action into a repository write
 * launched on viewModelScope. The selected weekday drives the active and archived class lists
 * through flatMapLatest. The selected class id drives the student, archived-student and note lists
 * the same way, so changing either value switches every dependent query at once. A Jalali year and
 * month pair sets which dates monthDates returns; it is reset on each class selection and moved by
 * shiftMonth. Attendance toggles are written to the repository and mirrored in an in-memory map,
 * which is reloaded from the repository whenever the student list changes.
 */
package com.eltenor.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.eltenor.app.data.local.entity.FreeClassEntity
import com.eltenor.app.data.local.entity.FreeClassNoteEntity
import com.eltenor.app.data.local.entity.FreeStudentEntity
import com.eltenor.app.data.local.entity.ReminderEntity
import com.eltenor.app.data.repository.ElteNorRepository
import com.eltenor.app.utils.PersianUtils
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * flatMapLatest, used by every derived list below, requires the ExperimentalCoroutinesApi opt-in.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class FreeTimeViewModel(internal val repository: ElteNorRepository) : ViewModel() {

    /**
     * Starts on the first entry of PersianUtils.daysOfWeek, so the day lists query a real day
     * before the user picks one.
     */
    private val _selectedDay = MutableStateFlow(PersianUtils.daysOfWeek[0])
    val selectedDay = _selectedDay.asStateFlow()

    /**
     * flatMapLatest cancels the previous day's query when the day changes. WhileSubscribed(5000)
     * keeps the upstream alive five seconds after the last collector leaves, and the value is an
     * empty list until the first emission.
     */
    val classes: StateFlow<List<FreeClassEntity>> = _selectedDay.flatMapLatest { day ->
        repository.getFreeClassesByDay(day)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /** آرشیو کلاس‌های آزاد همان روز */
    val archivedClasses: StateFlow<List<FreeClassEntity>> = _selectedDay.flatMapLatest { day ->
        repository.getFreeClassesArchivedByDay(day)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * The id feeds the per-class flows while _selectedClass holds the entity shown on screen;
     * selectClass always sets both together.
     */
    internal val _selectedClassId = MutableStateFlow<Long?>(null)
    private val _selectedClass = MutableStateFlow<FreeClassEntity?>(null)
    val selectedClass = _selectedClass.asStateFlow()

    /**
     * A null id yields one empty list instead of a query, so nothing is listed while no class is
     * selected.
     */
    val students: StateFlow<List<FreeStudentEntity>> = _selectedClassId.flatMapLatest { id ->
        if (id == null) kotlinx.coroutines.flow.flowOf(emptyList()) else repository.getFreeStudentsActive(id)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /** آرشیو دانش‌آموزان همان کلاس */
    val archivedStudents: StateFlow<List<FreeStudentEntity>> = _selectedClassId.flatMapLatest { id ->
        if (id == null) kotlinx.coroutines.flow.flowOf(emptyList()) else repository.getFreeStudentsArchived(id)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val classNotes: StateFlow<List<FreeClassNoteEntity>> = _selectedClassId.flatMapLatest { id ->
        if (id == null) kotlinx.coroutines.flow.flowOf(emptyList()) else repository.getFreeClassNotes(id)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // attendance state: studentId -> set of date strings present
    internal val _attendanceMap = MutableStateFlow<Map<Long, Set<String>>>(emptyMap())
    /**
     * Each student id of the selected class maps to the date strings at which that student was
     * marked present: loaded from the database whenever the student list changes, and patched by
     * toggleAttendance.
     */
    val attendanceMap = _attendanceMap.asStateFlow()

    // ── ناوبری ماه (جلالی) ──
    private val cur = PersianUtils.currentJalaliYearMonth()
    /**
     * Captured once at construction; every selectClass call resets both to the current month
     * again.
     */
    private val _jy = MutableStateFlow(cur.first)
    private val _jm = MutableStateFlow(cur.second)
    val jy = _jy.asStateFlow()
    val jm = _jm.asStateFlow()

    init {
        // This collector lives as long as the ViewModel, which also keeps students subscribed so
        // its five-second timeout never applies. Each new student list rebuilds the map from the
        // stored attendance, so a class shows its marks again when it is selected anew.
        viewModelScope.launch {
            students.collect(FreeTimeAttendanceCollector(this@FreeTimeViewModel))
        }
    }

    fun selectDay(day: String) { _selectedDay.value = day }

    /**
     * If the repository returns null for the id, the current selection stays as it was.
     */
    fun loadClass(id: Long) {
        viewModelScope.launch { repository.getFreeClass(id)?.let { selectClass(it) } }
    }

    fun selectClass(c: FreeClassEntity?) {
        _selectedClass.value = c
        _selectedClassId.value = c?.id
        // Any selection, including clearing it with null, returns the month view to the current
        // Jalali month.
        val cur = PersianUtils.currentJalaliYearMonth()
        _jy.value = cur.first; _jm.value = cur.second
    }

    // ── ناوبری ماه ──
    fun shiftMonth(delta: Int) {
        // Year and month are both taken from the single pair shiftJalaliMonth computes for the
        // current values plus delta, which may be negative.
        val (ny, nm) = PersianUtils.shiftJalaliMonth(_jy.value, _jm.value, delta)
        _jy.value = ny; _jm.value = nm
    }

    /** تاریخ‌های جلالیِ این «روز هفته» را در ماهِ جلالیِ جاری برمی‌گرداند. */
    fun monthDates(dayOfWeek: String): List<String> =
        PersianUtils.datesOfWeekdayInJalaliMonth(_jy.value, _jm.value, dayOfWeek)

    /**
     * The id returned by insertFreeClass links the first note; that note is created only when
     * notes is not blank, so the text is stored both on the class row and as a note.
     */
    fun addClass(day: String, name: String, notes: String = "") {
        viewModelScope.launch {
            val id = repository.insertFreeClass(
            FreeClassEntity(dayOfWeek = day, name = name, notes = notes,
                creationDate = PersianUtils.nowDateTime())
            )
            if (notes.isNotBlank()) {
            repository.insertFreeClassNote(
            FreeClassNoteEntity(classId = id, title = "یادداشت اولیه", text = notes,
                    date = PersianUtils.nowDateTime())
            )
            }
        }
    }

    /**
     * اگر کلاس فعالی با نام «کلاس آزاد» در همان روز وجود دارد، دانش‌آموز به همان افزوده می‌شود؛
     * در غیر این صورت ابتدا کلاسی با همین نام ساخته می‌شود.
     */
    fun addStudentToOpenClass(
        day: String,
        name: String,
        fee: String = "",
        notes: String = "",
        phone: String = ""
    ) {
        viewModelScope.launch {
            // پیدا کردن یا ساخت کلاس (کشوی یکتای همان روز)
            val classesAll = repository.getFreeClassesByDay(day).first()
            // first() takes a single snapshot of the day's list rather than following it. Only a
            // non-archived class named exactly OPEN_CLASS_NAME qualifies, and with several matches
            // the first in the repository's order wins.
            val existing = classesAll.firstOrNull { it.name == OPEN_CLASS_NAME && !it.isArchived }
            // When no match exists, the value returned by insertFreeClass becomes the class id for
            // the student insert.
            val classId = existing?.id ?: repository.insertFreeClass(
                FreeClassEntity(dayOfWeek = day, name = OPEN_CLASS_NAME,
                    creationDate = PersianUtils.nowDateTime())
            )

            repository.insertFreeStudent(
                FreeStudentEntity(classId = classId, name = name, fee = fee, notes = notes, phone = phone)
            )
        }
    }

    /**
     * Builds OPEN_CLASS_NAME followed by the lowest number from 1 to 500 not yet used by any
     * active or archived class of that day.
     */
    internal suspend fun nextOpenClassArchiveName(day: String): String {
        val usedNames = (repository.getFreeClassesArchivedByDay(day).first() +
            repository.getFreeClassesByDay(day).first())
            .map { it.name }
            .toSet()
        for (i in 1..500) {
            val fa = "$OPEN_CLASS_NAME ${PersianUtils.toPersianDigits(i.toString())}"
            val en = "$OPEN_CLASS_NAME $i"
            // Both the Persian-digit and Latin-digit spellings count as taken: if the name with 1
            // exists in either form, the result carries 2 written in Persian digits.
            if (fa !in usedNames && en !in usedNames) return fa
        }
        // Once all 500 numbers are taken, the last four digits of the millisecond clock, in
        // Persian digits, are used without checking usedNames.
        return "$OPEN_CLASS_NAME ${PersianUtils.toPersianDigits(System.currentTimeMillis().toString().takeLast(4))}"
    }

    companion object {
        const val OPEN_CLASS_NAME = "کلاس آزاد"
    }

    fun updateClass(c: FreeClassEntity) {
        viewModelScope.launch {
            repository.updateFreeClass(c)
            // Replaces the selected entity only when it is the one edited, so the detail view
            // shows the saved values.
            if (_selectedClass.value?.id == c.id) _selectedClass.value = c
        }
    }

    fun deleteClass(id: Long) {
        viewModelScope.launch {
            repository.deleteFreeClass(id)
            // Clearing the selection sets the id to null, which empties the student,
            // archived-student and note lists.
            if (_selectedClassId.value == id) selectClass(null)
        }
    }

    /** آرشیو کلاس آزاد */
    fun archiveClass(c: FreeClassEntity) {
        // A class named «کلاس آزاد» takes the next free numbered name first; an archived class
        // leaves the selection.
        viewModelScope.launch { ArchiveClassAction(c, this@FreeTimeViewModel).run() }
    }

    fun restoreClass(c: FreeClassEntity) {
        // Renamed when the day already has a «کلاس آزاد»; nothing is selected.
        viewModelScope.launch { RestoreClassAction(c, this@FreeTimeViewModel).run() }
    }

    /**
     * Inserts into the given class directly, with no lookup or creation of an OPEN_CLASS_NAME
     * class.
     */
    fun addStudent(classId: Long, name: String, fee: String = "", notes: String = "", phone: String = "") {
        viewModelScope.launch {
            repository.insertFreeStudent(FreeStudentEntity(classId = classId, name = name, fee = fee, notes = notes, phone = phone))
        }
    }

    fun updateStudent(s: FreeStudentEntity) {
        viewModelScope.launch { repository.updateFreeStudent(s) }
    }

    /** حذف دانش‌آموز */
    fun deleteStudent(s: FreeStudentEntity) {
        viewModelScope.launch { repository.deleteFreeStudent(s) }
    }

    fun toggleAttendance(studentId: Long, date: String, currentlyPresent: Boolean) {
        viewModelScope.launch {
            // The stored value is the negation of currentlyPresent, and it is written before the
            // local map changes.
            repository.setFreeAttendance(studentId, date, !currentlyPresent)
            val map = _attendanceMap.value.toMutableMap()
            val s = (map[studentId]?.toMutableSet()) ?: mutableSetOf()
            // E.g. student 5 not yet present on date d gets d added to its set, and a present one
            // has it removed. A student with no entry starts from an empty set.
            if (!currentlyPresent) s.add(date) else s.remove(date)
            map[studentId] = s
            _attendanceMap.value = map
        }
    }

    fun addNote(classId: Long, title: String, text: String) {
        viewModelScope.launch {
            repository.insertFreeClassNote(FreeClassNoteEntity(
                classId = classId, title = title, text = text, date = PersianUtils.nowDateTime()
            ))
        }
    }

    /** آرشیو دانش‌آموز */
    fun archiveStudent(s: FreeStudentEntity) {
        // Archive and restore only flip isArchived on a copy, which moves the student between the
        // students and archivedStudents lists.
        viewModelScope.launch { repository.updateFreeStudent(s.copy(isArchived = true)) }
    }

    fun restoreStudent(s: FreeStudentEntity) {
        viewModelScope.launch { repository.updateFreeStudent(s.copy(isArchived = false)) }
    }

    fun deleteNote(n: FreeClassNoteEntity) {
        viewModelScope.launch { repository.deleteFreeClassNote(n) }
    }

    fun updateNote(n: FreeClassNoteEntity) {
        viewModelScope.launch { repository.updateFreeClassNote(n) }
    }

    /** یادآوری از بخش کلاس آزاد */
    fun addReminder(classId: Long, className: String, title: String, dateTime: String, message: String, sound: String) {
        // scope "free" marks the reminder as coming from this section, and classId carries the
        // free class id.
        viewModelScope.launch {
            repository.insertReminder(
                ReminderEntity(
                    classId = classId,
                    title = title,
                    dateTime = dateTime,
                    message = message,
                    soundName = sound,
                    scope = "free",
                    className = className
                )
            )
        }
    }

    /**
     * create ignores modelClass and always builds FreeTimeViewModel, so this factory fits only
     * requests for this class.
     */
    class Factory(private val repository: ElteNorRepository) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = FreeTimeViewModel(repository) as T
    }
}
