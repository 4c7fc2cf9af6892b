/*
 * Holds screen state for one selected flexible day: its students, its time slots, a window of
 * weekday dates and attendance statuses for each student, slot and date. Selecting a day by id or
 * name starts collectors for students and slots, then builds the date list and attendance map from
 * the repository. Widening the date window or changing attendance rebuilds that list and map. Most
 * actions need a selected day and silently do nothing while none is set.
 */
package com.eltenor.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.eltenor.app.data.local.entity.FlexibleDayEntity
import com.eltenor.app.data.local.entity.FlexibleStudentEntity
import com.eltenor.app.data.local.entity.TimeSlotEntity
import com.eltenor.app.data.repository.ElteNorRepository
import com.eltenor.app.data.repository.StudentReport
import com.eltenor.app.utils.PersianUtils
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class FlexibleViewModel(private val repository: ElteNorRepository) : ViewModel() {

    /**
     * Shared while collected and kept alive five seconds after the last collector leaves, starting
     * from an empty list.
     */
    val days: StateFlow<List<FlexibleDayEntity>> = repository.getFlexibleDays()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Null until selectDay runs; each action that reads it returns early while it is null.
     */
    private val _selectedDayId = MutableStateFlow<Long?>(null)
    val selectedDayId: StateFlow<Long?> = _selectedDayId.asStateFlow()

    /**
     * weeksBack and weeksForward are passed to PersianUtils.generateWeekdayDates; the load-more
     * methods only ever grow them.
     */
    private val _dateWindow = MutableStateFlow(DateWindow())
    val dateWindow: StateFlow<DateWindow> = _dateWindow.asStateFlow()

    private val _students = MutableStateFlow<List<FlexibleStudentEntity>>(emptyList())
    val students: StateFlow<List<FlexibleStudentEntity>> = _students.asStateFlow()

    /**
     * Holds only slots with no effectiveTo, so they are open-ended; allSlots also keeps closed
     * slots so past dates can show the slots active then.
     */
    private val _currentSlots = MutableStateFlow<List<TimeSlotEntity>>(emptyList())
    val currentSlots: StateFlow<List<TimeSlotEntity>> = _currentSlots.asStateFlow()

    private val _allSlots = MutableStateFlow<List<TimeSlotEntity>>(emptyList())
    val allSlots: StateFlow<List<TimeSlotEntity>> = _allSlots.asStateFlow()

    private val _dates = MutableStateFlow<List<String>>(emptyList())
    val dates: StateFlow<List<String>> = _dates.asStateFlow()

    // Attendance map: key = "studentId|slotId|date" -> status
    private val _attendanceMap = MutableStateFlow<Map<String, String>>(emptyMap())
    /**
     * A missing key means no record for that cell. Each refresh replaces the whole map rather than
     * merging into it.
     */
    val attendanceMap: StateFlow<Map<String, String>> = _attendanceMap.asStateFlow()

    private val _report = MutableStateFlow<List<StudentReport>>(emptyList())
    val report: StateFlow<List<StudentReport>> = _report.asStateFlow()

    // Currently selected day entity
    private val _selectedDay = MutableStateFlow<FlexibleDayEntity?>(null)
    val selectedDay: StateFlow<FlexibleDayEntity?> = _selectedDay.asStateFlow()

    fun selectDay(dayId: Long) {
        _selectedDayId.value = dayId
        loadDayData(dayId)
    }

    /**
     * The lookup runs in a coroutine, so the selection changes later; an unknown name leaves the
     * current selection as it was.
     */
    fun selectDayByName(dayName: String) {
        viewModelScope.launch {
            val day = repository.getFlexibleDayByName(dayName)
            if (day != null) {
                selectDay(day.id)
            }
        }
    }

    // The collectors of the selected day; selecting another day stops them.
    private var dayJob: Job? = null

    /**
     * Students and slots are collected in separate coroutines so neither blocks the other, and
     * both run until another day is selected. The selected day entity is read once, not
     * observed.
     */
    private fun loadDayData(dayId: Long) {
        dayJob?.cancel()
        dayJob = viewModelScope.launch {
            launch {
                _selectedDay.value = repository.getFlexibleDayById(dayId)
                repository.getFlexibleStudents(dayId).collect { list ->
                    _students.value = list
                }
            }
            launch {
                repository.getTimeSlots(dayId).collect { list ->
                    _allSlots.value = list
                    _currentSlots.value = list.filter { it.effectiveTo == null }
                }
            }
        }
        refreshDatesAndAttendance(dayId)
    }

    /**
     * Example: student 3, slot 7 and date d produce the key "3|7|d". The first and last generated
     * dates bound the query.
     */
    private fun refreshDatesAndAttendance(dayId: Long) {
        viewModelScope.launch {
            // If the day no longer exists, or another day was selected meanwhile, dates and the
            // map are left unchanged.
            val day = repository.getFlexibleDayById(dayId) ?: return@launch
            if (_selectedDayId.value != dayId) return@launch
            val window = _dateWindow.value
            val dates = PersianUtils.generateWeekdayDates(
                day.dayOfWeek, window.weeksBack, window.weeksForward
            )
            _dates.value = dates

            // With no dates, the previous map stays in place.
            if (dates.isNotEmpty()) {
                val from = dates.first()
                val to = dates.last()
                // Load all attendance for this day in the date range
                val records = repository.getAttendanceInRange(dayId, from, to)
                val map = mutableMapOf<String, String>()
                records.forEach { r ->
                    map["${r.studentId}|${r.slotId}|${r.date}"] = r.status
                }
                _attendanceMap.value = map
            }
        }
    }

    /**
     * Each call adds four weeks of history, so a weeksBack of 4 becomes 8, then the dates and
     * attendance are rebuilt over the wider range.
     */
    fun loadMorePast() {
        val dayId = _selectedDayId.value ?: return
        val window = _dateWindow.value
        _dateWindow.value = window.copy(weeksBack = window.weeksBack + 4)
        refreshDatesAndAttendance(dayId)
    }

    /**
     * The future side grows by two weeks per call.
     */
    fun loadMoreFuture() {
        val dayId = _selectedDayId.value ?: return
        val window = _dateWindow.value
        _dateWindow.value = window.copy(weeksForward = window.weeksForward + 2)
        refreshDatesAndAttendance(dayId)
    }

    // Get slots that were active on a given date
    fun getSlotsForDate(date: String): List<TimeSlotEntity> {
        // Dates are compared as strings and both ends are inclusive. The result is right only if
        // lexical order matches calendar order, as with a fixed-width format.
        return _allSlots.value.filter { slot ->
            slot.effectiveFrom <= date &&
                (slot.effectiveTo == null || slot.effectiveTo >= date)
        }.sortedBy { it.sortOrder }
    }

    /**
     * Must match the key built in refreshDatesAndAttendance, or lookups miss.
     */
    fun attendanceKey(studentId: Long, slotId: Long, date: String): String =
        "$studentId|$slotId|$date"

    fun getStatus(studentId: Long, slotId: Long, date: String): String? =
        _attendanceMap.value[attendanceKey(studentId, slotId, date)]

    /**
     * The status is read before cycling because the map is rebuilt afterwards. Only a cell that
     * showed "present" before the cycle marks the student finished for that date. The refresh
     * starts its own coroutine and is not awaited.
     */
    fun cycleAttendance(studentId: Long, slotId: Long, date: String) {
        val dayId = _selectedDayId.value ?: return
        viewModelScope.launch {
            val wasPresent = getStatus(studentId, slotId, date) == "present"
            repository.cycleAttendance(studentId, slotId, date)
            // Refresh attendance map
            refreshDatesAndAttendance(dayId)
            // If the status was "present" before cycling, mark the student finished
            if (wasPresent) {
                repository.markStudentFinished(studentId, date)
                // Refresh students list
                val students = repository.getFlexibleStudents(dayId).first()
                if (_selectedDayId.value == dayId) _students.value = students
            }
        }
    }

    /**
     * Does not update _students itself.
     */
    fun addStudent(name: String, notes: String = "") {
        val dayId = _selectedDayId.value ?: return
        viewModelScope.launch {
            repository.addFlexibleStudent(dayId, name, notes)
        }
    }

    /**
     * Needs no selected day.
     */
    fun deleteStudent(student: FlexibleStudentEntity) {
        viewModelScope.launch {
            repository.deleteFlexibleStudent(student)
        }
    }

    fun updateStudent(student: FlexibleStudentEntity) {
        viewModelScope.launch {
            repository.updateFlexibleStudent(student)
        }
    }

    /**
     * Each pair is handed to replaceTimeSlots as given, then the dates and attendance are rebuilt.
     */
    fun replaceSlots(slots: List<Pair<String, String>>) {
        val dayId = _selectedDayId.value ?: return
        viewModelScope.launch {
            repository.replaceTimeSlots(dayId, slots)
            refreshDatesAndAttendance(dayId)
        }
    }

    /**
     * Unlike replaceSlots, no attendance refresh follows.
     */
    fun addSlot(start: String, end: String) {
        val dayId = _selectedDayId.value ?: return
        viewModelScope.launch {
            repository.addTimeSlot(dayId, start, end)
        }
    }

    /**
     * Loads once; the report stays as loaded until this is called again.
     */
    fun loadReport() {
        val dayId = _selectedDayId.value ?: return
        viewModelScope.launch {
            _report.value = repository.getDayReport(dayId)
        }
    }

    /**
     * Ignores modelClass and always builds a FlexibleViewModel, so the unchecked cast holds only
     * when that class or a supertype is requested.
     */
    class Factory(private val repository: ElteNorRepository) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return FlexibleViewModel(repository) as T
        }
    }
}
