/*
 * Shows the active classes from MainViewModel in a two-column grid, newest first, and runs the
 * add, edit, archive and delete flows for them. ClassesScreen keeps one nullable state slot per
 * dialog, and a class stored in a slot makes that dialog appear. The long-press menu, the card
 * buttons and the dialog buttons only move classes between these slots, and a confirm button also
 * calls the matching view-model method. AddClassDialog keeps its form in local string and map
 * state. On save it packs that state into plain strings, which ClassesScreen passes straight to
 * viewModel.addClass.
 */
package com.eltenor.app.ui.screens

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.eltenor.app.data.local.entity.ClassEntity
import com.eltenor.app.ui.components.AppDatePickerDialog
import com.eltenor.app.ui.components.BottomNavBar
import com.eltenor.app.ui.components.ElteNorTopBar
import com.eltenor.app.ui.theme.LocalAppTheme
import com.eltenor.app.ui.viewmodel.MainViewModel
import com.eltenor.app.utils.PersianUtils

@Composable
fun ClassesScreen(
    viewModel: MainViewModel,
    onNavigate: (String) -> Unit,
    onClassClick: (Long) -> Unit
) {
    // Both flows are collected as Compose state, so any emission from the view model recomposes
    // the grid and every open dialog with the new values.
    val classes by viewModel.activeClasses.collectAsState()
    val settings by viewModel.settings.collectAsState()
    // A missing "calendar_type" setting falls back to "shamsi", the same default that
    // ClassGridCard and AddClassDialog declare, so date labels agree even when the setting was
    // never stored.
    val calendarType = settings["calendar_type"] ?: "shamsi"
    val theme = LocalAppTheme.current

    var showAddDialog by remember { mutableStateOf(false) }
    // selectedClass drives the long-press action menu; the other three slots drive the delete,
    // archive and edit dialogs, and null hides each one.
    var selectedClass by remember { mutableStateOf<ClassEntity?>(null) }
    var deleteTarget by remember { mutableStateOf<ClassEntity?>(null) }
    var archiveTarget by remember { mutableStateOf<ClassEntity?>(null) }
    var editTarget by remember { mutableStateOf<ClassEntity?>(null) }

    // Recently added first
    val sortedClasses = remember(classes) {
        // The remember is keyed on classes, so the sort reruns only when a new list arrives; for
        // example, ids 3, 7, 5 appear as 7, 5, 3 from the top-left.
        classes.sortedByDescending { it.id }
    }

    // The content lambda's padding covers the top bar and bottom nav, and both branches below
    // apply it so nothing is drawn under them.
    Scaffold(
        topBar = {
            ElteNorTopBar(
                "مدیریت کلاس‌ها",
                actions = {
                    IconButton(onClick = { onNavigate("home") }) {
                        Icon(Icons.Default.Home, contentDescription = null)
                    }
                    ArchiveTopBarAction(onNavigate)(this)
                }
            )
        },
        bottomBar = { BottomNavBar(currentRoute = "classes", onNavigate = onNavigate) },
        floatingActionButton = {
            FloatingActionButton(onClick = { showAddDialog = true }, containerColor = theme.primary) {
                Icon(Icons.Default.Add, contentDescription = null)
            }
        },
        containerColor = theme.background
    ) { padding ->
        if (sortedClasses.isEmpty()) {
            // When the list is empty, a centred placeholder replaces the grid entirely.
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                Text("هنوز کلاسی ثبت نشده است", color = Color.Gray, fontSize = 16.sp)
            }
        } else {
            Column(
                Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .padding(12.dp)
            ) {
                // GridCells.Fixed(2) keeps exactly two columns whatever the screen width, with
                // 12dp gaps both ways.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(2),
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Each card's callbacks capture their own cls: a tap navigates with its id,
                    // and the card's buttons fill the target slots directly without going through
                    // the long-press menu.
                    items(sortedClasses) { cls ->
                        ClassGridCard(
                            entity = cls,
                            calendarType = calendarType,
                            onClick = { onClassClick(cls.id) },
                            onLongClick = { selectedClass = cls },
                            onEdit = { editTarget = cls },
                            onArchive = { archiveTarget = cls },
                            onDelete = { deleteTarget = cls }
                        )
                    }
                }
            }
        }
    }

    if (showAddDialog) {
        // AddClassDialog is in the composition only while showAddDialog is true, so its remembered
        // form state is dropped on close and the next opening starts from defaults; the flag is
        // cleared only after the values reach addClass.
        AddClassDialog(
            calendarType = calendarType,
            onDismiss = { showAddDialog = false },
            onConfirm = { name, weeks, day, start, end, holidays, startDate, classDays, keepPast ->
                viewModel.addClass(name, weeks, day, start, end, holidays, startDate, classDays, keepPast)
                showAddDialog = false
            }
        )
    }

    // The menu leaves confirmButton empty and puts all three actions in the dismiss slot as one
    // row.
    selectedClass?.let { cls ->
        AlertDialog(
            onDismissRequest = { selectedClass = null },
            confirmButton = {},
            dismissButton = {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    // Each action clears selectedClass before filling its target, so the menu
                    // closes as the chosen dialog opens.
                    TextButton(onClick = {
                        selectedClass = null
                        editTarget = cls
                    }) { Text("ویرایش") }
                    TextButton(onClick = {
                        selectedClass = null
                        archiveTarget = cls
                    }) { Text("آرشیو") }
                    TextButton(onClick = {
                        selectedClass = null
                        deleteTarget = cls
                    }) { Text("حذف") }
                }
            },
            title = { Text(cls.name) },
            text = { Text("عملیات مورد نظر را انتخاب کنید") }
        )
    }

    // Only the confirm button calls deleteClass, using the captured id; cancelling or dismissing
    // just clears deleteTarget and changes no data.
    deleteTarget?.let { cls ->
        AlertDialog(
            onDismissRequest = { deleteTarget = null },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.deleteClass(cls.id)
                    deleteTarget = null
                }) { Text("حذف") }
            },
            dismissButton = {
                TextButton(onClick = { deleteTarget = null }) { Text("انصراف") }
            },
            title = { Text("حذف کلاس") },
            text = { Text("آیا مایل به حذف «${cls.name}» هستید؟\nکلاس حذف‌شده قابل بازیابی نیست. اگر ممکن است به کلاس نیاز داشته باشید، بهتر است آرشیو کنید.") }
        )
    }
    // Same confirm pattern as delete, but it calls archiveClass and leaves the class restorable.
    archiveTarget?.let { cls ->
        AlertDialog(
            onDismissRequest = { archiveTarget = null },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.archiveClass(cls.id)
                    archiveTarget = null
                }) { Text("آرشیو") }
            },
            dismissButton = {
                TextButton(onClick = { archiveTarget = null }) { Text("انصراف") }
            },
            title = { Text("آرشیو کلاس") },
            text = { Text("آیا مطمئن هستید که می‌خواهید «${cls.name}» را آرشیو کنید؟ بعداً می‌توانید از لیست آرشیو بازیابی کنید.") }
        )
    }
    // EditClassDialog gets the class and returns an edited entity, which goes to updateClass
    // before the slot is cleared.
    editTarget?.let { cls ->
        EditClassDialog(
            entity = cls,
            calendarType = calendarType,
            onDismiss = { editTarget = null },
            onSave = {
                viewModel.updateClass(it)
                editTarget = null
            }
        )
    }
}

// ─── Simple 2-column grid card ───────────────────────────────────────────────

@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun ClassGridCard(
    entity: ClassEntity,
    calendarType: String = "shamsi",
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    onEdit: () -> Unit,
    onArchive: () -> Unit,
    onDelete: () -> Unit
) {
    // The theme comes from the LocalAppTheme composition local, so the card recolours when the
    // surrounding theme changes.
    val theme = LocalAppTheme.current

    // combinedClickable sends a tap to onClick (open the class) and a long press to onLongClick
    // (the action menu); the inner buttons handle their own taps.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .combinedClickable(onClick = onClick, onLongClick = onLongClick),
        colors = CardDefaults.cardColors(containerColor = theme.cardBg)
    ) {
        // The fuller card body: icon, name, schedule, weeks, creation date and the three actions.
        ClassGridCardContent(theme, entity, calendarType, onEdit, onArchive, onDelete)(this)
    }
}

// ─── Add Class Dialog ────────────────────────────────────────────────────────

@Composable
fun AddClassDialog(
    calendarType: String = "shamsi",
    onDismiss: () -> Unit,
    initial: ClassEntity? = null,
    onConfirm: (String, Int, String, String, String, String, String, String, Boolean) -> Unit
) {
    // Every form field is held as text, so partial input such as an empty hour can be displayed;
    // values are converted or padded only when saved.
    var name by remember { mutableStateOf(initial?.name ?: "") }
    // "12" is both the initial week count and the fallback used on save when the field cannot be
    // parsed.
    var weeks by remember { mutableStateOf(initial?.numWeeks?.toString() ?: "12") }
    // startDate is held in the form AppDatePickerDialog takes as initialDateYmd and returns from
    // onConfirm; startDateLabel renders it for display.
    var startDate by remember { mutableStateOf(initial?.startDate?.ifBlank { null } ?: PersianUtils.todayGregorian()) }
    var showDatePicker by remember { mutableStateOf(false) }
    // Default session time is 16:00 to 18:00.
    var startHour by remember { mutableStateOf(initial?.startTime?.substringBefore(":") ?: "16") }
    var startMinute by remember { mutableStateOf(initial?.startTime?.substringAfter(":", "00") ?: "00") }
    var endHour by remember { mutableStateOf(initial?.endTime?.substringBefore(":") ?: "18") }
    var endMinute by remember { mutableStateOf(initial?.endTime?.substringAfter(":", "00") ?: "00") }

    // Day checkboxes — use SnapshotStateMap so recompositions track changes!
    val dayState = remember {
        // Every day starts ticked, so switching to manual selection begins with the full week.
        mutableStateMapOf<String, Boolean>().apply {
            PersianUtils.daysOfWeek.forEach { put(it, initial == null || initial.classDays == "all" || it in initial.classDays.split(",")) }
        }
    }
    // Holiday checkboxes
    val holidayState = remember {
        // Holidays start unticked and are tracked separately from class days.
        mutableStateMapOf<String, Boolean>().apply {
            PersianUtils.daysOfWeek.forEach { put(it, initial != null && it in initial.holidays.split(",")) }
        }
    }
    // While allDays is true, dayState is ignored on save.
    var allDays by remember { mutableStateOf(initial == null || initial.classDays == "all") }
    var keepPastActive by remember { mutableStateOf(initial?.keepPastActive ?: false) }
    var showKeepPastHelp by remember { mutableStateOf(false) }
    // The label is recomputed only when startDate or calendarType changes.
    val startDateLabel = remember(startDate, calendarType) { PersianUtils.formatDateLabel(startDate, calendarType) }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                val w = weeks.toIntOrNull() ?: 12
                if (name.trim().isNotEmpty()) {
                    // Save does nothing when the name is blank or only whitespace, and the dialog
                    // stays open. A week count that is empty or too large for Int becomes 12 on
                    // the line above.
                    val selectedDays = if (allDays) emptyList() else PersianUtils.daysOfWeek.filter { dayState[it] == true }
                    // "all" is stored when allDays is on or all seven days are ticked; otherwise
                    // the ticked names are joined with commas in daysOfWeek order, not tap order.
                    // With no day ticked this gives an empty string.
                    val classDays = if (allDays || selectedDays.size == 7) "all" else selectedDays.joinToString(",")
                    // The first ticked day in daysOfWeek order becomes the display day; "all" or
                    // an empty selection falls back to the all-days label.
                    val displayDay = if (classDays == "all") "همه" else selectedDays.firstOrNull() ?: "همه"
                    // Each part is left-padded to two digits and cut to two, so hour "9" and
                    // minute "5" give "09:05" and an empty field gives "00".
                    val st = "${startHour.padStart(2, '0').take(2)}:${startMinute.padStart(2, '0').take(2)}"
                    val et = "${endHour.padStart(2, '0').take(2)}:${endMinute.padStart(2, '0').take(2)}"
                    // Only days whose holiday box is ticked are joined with commas; with none
                    // ticked the result is an empty string.
                    val hd = holidayState.filter { it.value }.keys.joinToString(",")
                    // The argument order must match onConfirm's positional signature, which
                    // ClassesScreen forwards unchanged to viewModel.addClass.
                    onConfirm(name.trim(), w, displayDay, st, et, hd, startDate, classDays, keepPastActive)
                }
            }) { Text("ذخیره") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("انصراف") } },
        title = { Text(if (initial == null) "افزودن کلاس جدید" else "ویرایش کلاس") },
        text = {
            Column(modifier = Modifier.heightIn(max = 520.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("اطلاعات اصلی", color = LocalAppTheme.current.primary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                HorizontalDivider(color = LocalAppTheme.current.primary.copy(alpha = 0.25f))
                OutlinedTextField(value = name, onValueChange = { name = it }, modifier = Modifier.fillMaxWidth(), label = { Text("نام کلاس") })
                // Non-digits are removed, so a minus sign or decimal point can never reach
                // toIntOrNull.
                OutlinedTextField(value = weeks, onValueChange = { weeks = it.filter { c -> c.isDigit() } }, modifier = Modifier.fillMaxWidth(), label = { Text("تعداد هفته‌ها") })

                // The button text always shows the current start date and opens the picker.
                OutlinedButton(onClick = { showDatePicker = true }, modifier = Modifier.fillMaxWidth()) { Text(startDateLabel) }

                Text("روزهای کلاس", color = LocalAppTheme.current.primary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                HorizontalDivider(color = LocalAppTheme.current.primary.copy(alpha = 0.25f))
                Text("روزهای انتخاب‌شده در تقویم تیره‌تر نمایش داده می‌شوند", color = Color.Gray, fontSize = 11.sp)

                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                    // Choosing all days also re-ticks every day, so a later switch to manual
                    // selection starts with the full week.
                    FilterChip(
                        selected = allDays, onClick = { allDays = true; PersianUtils.daysOfWeek.forEach { dayState[it] = true } },
                        label = { Text("همه روزها") }
                    )
                    Spacer(Modifier.width(8.dp))
                    // Switching to manual selection keeps the previous ticks instead of clearing
                    // them.
                    FilterChip(
                        selected = !allDays, onClick = { allDays = false },
                        label = { Text("انتخاب روزها") }
                    )
                }

                if (!allDays) {
                    // Days are laid out three per row; with seven days the rows hold 3, 3 and 1
                    // chips, and the last row gets two weighted spacers so every chip keeps the
                    // same width.
                    PersianUtils.daysOfWeek.chunked(3).forEach { rowDays ->
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                            rowDays.forEach { d ->
                                FilterChip(
                                    selected = dayState[d] == true,
                                    onClick = { dayState[d] = !(dayState[d] == true) },
                                    label = { Text(d) },
                                    modifier = Modifier.weight(1f)
                                )
                            }
                            // Fill remaining slots to keep alignment
                            repeat(3 - rowDays.size) { Spacer(Modifier.weight(1f)) }
                        }
                    }
                }

                Text("ساعت کلاس", color = LocalAppTheme.current.primary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                HorizontalDivider(color = LocalAppTheme.current.primary.copy(alpha = 0.25f))
                Text("ساعت شروع", fontSize = 13.sp, fontWeight = FontWeight.Medium)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The length check runs before filtering, so a third typed character is
                    // rejected whole and the field keeps its two characters; non-digits within the
                    // limit are removed.
                    OutlinedTextField(value = startHour, onValueChange = { if (it.length <= 2) startHour = it.filter { c -> c.isDigit() } }, modifier = Modifier.weight(1f), label = { Text("ساعت") })
                    Text(":", fontWeight = FontWeight.Bold)
                    OutlinedTextField(value = startMinute, onValueChange = { if (it.length <= 2) startMinute = it.filter { c -> c.isDigit() } }, modifier = Modifier.weight(1f), label = { Text("دقیقه") })
                }
                Text("ساعت پایان", fontSize = 13.sp, fontWeight = FontWeight.Medium)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(value = endHour, onValueChange = { if (it.length <= 2) endHour = it.filter { c -> c.isDigit() } }, modifier = Modifier.weight(1f), label = { Text("ساعت") })
                    Text(":", fontWeight = FontWeight.Bold)
                    OutlinedTextField(value = endMinute, onValueChange = { if (it.length <= 2) endMinute = it.filter { c -> c.isDigit() } }, modifier = Modifier.weight(1f), label = { Text("دقیقه") })
                }

                Text("تنظیمات تقویم", color = LocalAppTheme.current.primary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                HorizontalDivider(color = LocalAppTheme.current.primary.copy(alpha = 0.25f))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // keepPastActive is passed unchanged as the last argument of onConfirm.
                    Checkbox(checked = keepPastActive, onCheckedChange = { keepPastActive = it })
                    Text("روزهای گذشته همیشه فعال در تقویم", modifier = Modifier.weight(1f), fontSize = 13.sp)
                    // The info icon opens the explanation dialog composed at the end of this
                    // function.
                    IconButton(onClick = { showKeepPastHelp = true }) {
                        Icon(Icons.Default.Info, contentDescription = null)
                    }
                }

                Text("ایام تعطیل", fontWeight = FontWeight.Medium)
                // Holiday checkboxes use the same three-per-row grid, with filler spacers, as the
                // day chips.
                PersianUtils.daysOfWeek.chunked(3).forEach { rowDays ->
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        rowDays.forEach { d ->
                            Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
                                // A tick is applied first and then undone if every day would be a
                                // holiday; with seven days, ticking the last unticked box reverts
                                // it at once, so at least one day always stays free.
                                Checkbox(
                                    checked = holidayState[d] == true,
                                    onCheckedChange = { checked ->
                                        holidayState[d] = checked
                                        // Not every day of the week may be a holiday
                                        if (holidayState.values.count { it } >= 7) holidayState[d] = false
                                    }
                                )
                                Text(d, fontSize = 11.sp)
                            }
                        }
                        // Fill remaining slots to keep alignment
                        repeat(3 - rowDays.size) { Spacer(Modifier.weight(1f)) }
                    }
                }
            }
        }
    )

    // The picker is composed alongside the add dialog, which stays open; startDate changes only
    // when the picker confirms, and dismissing keeps the old date.
    if (showDatePicker) {
        AppDatePickerDialog(
            calendarTypeStr = calendarType,
            initialDateYmd = startDate,
            onDismiss = { showDatePicker = false },
            onConfirm = {
                startDate = it
                showDatePicker = false
            }
        )
    }
    // The help dialog only explains the keep-past option and changes no form state.
    if (showKeepPastHelp) {
        AlertDialog(
            onDismissRequest = { showKeepPastHelp = false },
            confirmButton = { TextButton(onClick = { showKeepPastHelp = false }) { Text("متوجه شدم") } },
            title = { Text("راهنما") },
            text = { Text("با فعال بودن این گزینه، روزهای گذشته در تقویم همیشه فعال نمایش داده می‌شوند.") }
        )
    }
}

// ─── Edit Class Dialog ───────────────────────────────────────────────────────

/** The add form prefilled from the class; saving passes a copy with the edited fields to onSave. */
@Composable
fun EditClassDialog(
    entity: ClassEntity,
    calendarType: String = "shamsi",
    onDismiss: () -> Unit,
    onSave: (ClassEntity) -> Unit
) {
    AddClassDialog(calendarType, onDismiss, entity) { name, weeks, day, start, end, holidays, startDate, classDays, keepPast ->
        onSave(entity.copy(name = name, numWeeks = weeks, day = day, startTime = start, endTime = end, holidays = holidays,
            startDate = startDate, classDays = classDays, keepPastActive = keepPast))
    }
}
