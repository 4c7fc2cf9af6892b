/*
 * The class detail's notes tab: the class's notes as cards (a tap opens one, the pencil edits it)
 * and an add button. The open note's dialog also deletes it. Add and edit share one form: an
 * optional title and a text that must not be blank.
 */
package com.eltenor.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.eltenor.app.data.local.entity.ClassNoteEntity
import com.eltenor.app.ui.theme.AppColors
import com.eltenor.app.ui.theme.LocalAppTheme
import com.eltenor.app.utils.PersianUtils

/**
 * Shows one class's notes out of the full list it is given and owns three pieces of dialog state:
 * the note being viewed, the note being edited and the add flag. Each dialog is drawn after the
 * Box, so it sits above the list. onAddNote gets the trimmed title and text, onUpdateNote gets a
 * copy of the note with only title and text changed, and onDeleteNote gets the note as it was
 * shown.
 */
@Composable
internal fun ClassNotesMultiTab(
    classId: Long,
    allClassNotes: List<ClassNoteEntity>,
    calendarType: String,
    onAddNote: (String, String) -> Unit,
    onDeleteNote: (ClassNoteEntity) -> Unit,
    onUpdateNote: (ClassNoteEntity) -> Unit
) {
    val theme = LocalAppTheme.current
    // These two are kept as MutableState holders rather than delegated values because the card and
    // pencil actions are built from the holder. remember keeps them across recompositions but not
    // across a configuration change.
    val viewNote = remember { mutableStateOf<ClassNoteEntity?>(null) }
    val editNote = remember { mutableStateOf<ClassNoteEntity?>(null) }
    var showAdd by remember { mutableStateOf(false) }
    // Filtering runs again on every recomposition with no caching. For example, three notes of
    // which two have classId 5 give two cards for class 5.
    val notes = allClassNotes.filter { it.classId == classId }

    Box(Modifier.fillMaxSize()) {
        // The message is drawn in the same Box as the empty LazyColumn, so the add button is still
        // shown and usable.
        if (notes.isEmpty()) Text("هنوز یادداشتی نیست", color = theme.subText, modifier = Modifier.align(Alignment.Center))
        LazyColumn(Modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Keying by id keeps each card tied to its note when notes are added or removed; two
            // notes with the same id would make LazyColumn throw.
            items(notes, key = { it.id }) { n ->
                Card(
                    Modifier.fillMaxWidth().clickable(onClick = ViewNoteAction(n, viewNote)),
                    colors = CardDefaults.cardColors(containerColor = theme.cardBg)
                ) {
                    Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            // A blank title is skipped, so an untitled note starts with its text.
                            if (n.title.isNotBlank()) Text(n.title, fontWeight = FontWeight.Bold)
                            // The card shows at most two lines; the full text is only in the view
                            // dialog.
                            Text(n.text, fontSize = 13.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                            Text(noteDateLabel(n, calendarType), fontSize = 10.sp, color = theme.subText)
                        }
                        // The IconButton takes its own tap, so the pencil goes to the edit action
                        // and not to the card's click.
                        IconButton(onClick = EditNoteAction(n, editNote)) {
                            Icon(Icons.Default.Edit, contentDescription = "ویرایش یادداشت", tint = theme.primary)
                        }
                    }
                }
            }
        }
        FloatingActionButton(
            onClick = { showAdd = true }, containerColor = theme.primary,
            modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp)
        ) { Icon(Icons.Default.Add, contentDescription = "افزودن یادداشت") }
    }

    // Opening the form with null gives empty fields. The form closes only after onAddNote returns,
    // while dismissing closes it without saving.
    if (showAdd) ClassNoteDialog(null, { showAdd = false }) { title, text -> onAddNote(title, text); showAdd = false }
    editNote.value?.let { n ->
        ClassNoteDialog(n, { editNote.value = null }) { title, text ->
            onUpdateNote(n.copy(title = title, text = text))
            // Clearing the holder removes the edit dialog; copy keeps the note's id, class and
            // date.
            editNote.value = null
        }
    }
    // Delete is immediate, with no confirmation, and also closes the dialog. An untitled note uses
    // its date label as the dialog title.
    viewNote.value?.let { n ->
        AlertDialog(
            onDismissRequest = { viewNote.value = null },
            confirmButton = { TextButton(onClick = { viewNote.value = null }) { Text("بستن") } },
            dismissButton = {
                TextButton(onClick = {
                    onDeleteNote(n)
                    viewNote.value = null
                }) { Text("حذف", color = AppColors.StatusRed) }
            },
            title = { Text(n.title.ifBlank { noteDateLabel(n, calendarType) }) },
            text = { Text(n.text) }
        )
    }
}

/**
 * Only the first ten characters of date are formatted, so any time part after them is dropped.
 * trim removes the leading space when dayOfWeek is empty.
 */
private fun noteDateLabel(n: ClassNoteEntity, calendarType: String): String =
    "${n.dayOfWeek} ${PersianUtils.formatDateLabel(n.date.take(10), calendarType)}".trim()

/** The add form (note null) or the edit form prefilled from the note; a blank text is refused. */
@Composable
private fun ClassNoteDialog(note: ClassNoteEntity?, onDismiss: () -> Unit, onSave: (String, String) -> Unit) {
    // remember has no key, so the fields are prefilled once each time the dialog enters
    // composition. Closing and reopening prefills them again.
    var title by remember { mutableStateOf(note?.title ?: "") }
    var text by remember { mutableStateOf(note?.text ?: "") }
    // A blank text leaves the dialog open with nothing saved; a blank title is allowed. Both are
    // trimmed, so a text of "  hi " is saved as "hi".
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = { if (text.isNotBlank()) onSave(title.trim(), text.trim()) }) { Text("ذخیره") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("انصراف") } },
        title = { Text(if (note == null) "یادداشت جدید" else "ویرایش یادداشت") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                OutlinedTextField(title, { title = it }, Modifier.fillMaxWidth(), label = { Text("عنوان") })
                OutlinedTextField(text, { text = it }, Modifier.fillMaxWidth(), label = { Text("متن یادداشت") }, minLines = 3)
            }
        }
    )
}
