/*
 * The archive: archived term classes (tap opens one; restore; delete), archived notes and archived
 * notebook folders (restore; delete). Every delete asks for confirmation first.
 */
package com.eltenor.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Unarchive
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eltenor.app.ui.components.BottomNavBar
import com.eltenor.app.ui.components.ElteNorTopBar
import com.eltenor.app.ui.navigation.Screen
import com.eltenor.app.ui.theme.AppColors
import com.eltenor.app.ui.theme.LocalAppTheme
import com.eltenor.app.ui.viewmodel.MainViewModel

/**
 * Collects three archived lists from the view model and shows them as three titled sections in one
 * lazy list. A delete is not run straight away: it is stored in confirmDelete and runs only from
 * the confirmation dialog.
 */
@Composable
fun ArchivedScreen(viewModel: MainViewModel, onNavigate: (String) -> Unit, onClassClick: (Long) -> Unit) {
    val theme = LocalAppTheme.current
    // Each collected list recomposes the screen when its flow emits, so a restored or deleted row
    // goes away once the view model's list changes.
    val classes by viewModel.archivedClasses.collectAsState()
    val notes by viewModel.archivedNotes.collectAsState()
    val folders by viewModel.archivedNoteFolders.collectAsState()
    // The name of what is about to be deleted and the delete itself, until confirmed or cancelled.
    var confirmDelete by remember { mutableStateOf<Pair<String, () -> Unit>?>(null) }
    Scaffold(
        topBar = { ElteNorTopBar("آرشیو") },
        bottomBar = { BottomNavBar(Screen.Archived.route, onNavigate) },
        containerColor = theme.background
    ) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding).padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each section heading is drawn even when its list is empty, and a grey placeholder
            // line follows it.
            item { Text("کلاس‌های ترمی", color = theme.primary, fontWeight = FontWeight.Bold) }
            if (classes.isEmpty()) item { Text("موردی نیست", color = Color.Gray) }
            // The keys are prefixed "c", "n" and "f" so that rows from different tables never
            // share a key in this one list. Class 3 and note 3 become "c3" and "n3".
            items(classes, key = { "c${it.id}" }) { c ->
                ArchivedRow(c.name, { onClassClick(c.id) }, { viewModel.restoreClass(c.id) }) {
                    // This stores the name together with a deferred delete. Nothing is deleted
                    // until the dialog confirms.
                    confirmDelete = c.name to { viewModel.deleteClass(c.id) }
                }
            }
            item { Text("یادداشت‌ها", color = theme.primary, fontWeight = FontWeight.Bold) }
            if (notes.isEmpty()) item { Text("موردی نیست", color = Color.Gray) }
            // Notes and folders pass null for onOpen, so their names cannot be tapped. They are
            // restored and deleted as whole entities, while classes are handled by id.
            items(notes, key = { "n${it.id}" }) { n ->
                ArchivedRow(n.title, null, { viewModel.restoreNote(n) }) { confirmDelete = n.title to { viewModel.deleteNote(n) } }
            }
            item { Text("پوشه‌ها", color = theme.primary, fontWeight = FontWeight.Bold) }
            if (folders.isEmpty()) item { Text("موردی نیست", color = Color.Gray) }
            items(folders, key = { "f${it.id}" }) { f ->
                ArchivedRow(f.name, null, { viewModel.restoreNoteFolder(f) }) { confirmDelete = f.name to { viewModel.deleteNoteFolder(f) } }
            }
        }
    }
    // The dialog is drawn outside the Scaffold, and it shows whenever a delete is pending. Setting
    // confirmDelete back to null is what hides it.
    confirmDelete?.let { (name, delete) -> ConfirmDialog("«$name» برای همیشه حذف شود؟", "حذف", delete) { confirmDelete = null } }
}

// One archived item: its name (tappable when it opens), restore and delete.
@Composable
private fun ArchivedRow(name: String, onOpen: (() -> Unit)?, onRestore: () -> Unit, onDelete: () -> Unit) {
    // Each row is a card holding the name, a restore button and a delete button.
    val theme = LocalAppTheme.current
    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = theme.cardBg)) {
        Row(Modifier.padding(horizontal = 12.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            // The name only responds to taps when an open action is given; otherwise a plain
            // Modifier is used.
            val open = if (onOpen != null) Modifier.clickable(onClick = onOpen) else Modifier
            // The clickable is applied before the padding, so the 8 dp vertical padding is part of
            // the tap area. weight(1f) pushes both buttons to the end of the row.
            Text(name, open.weight(1f).padding(vertical = 8.dp), color = theme.text, fontSize = 15.sp)
            IconButton(onClick = onRestore) { Icon(Icons.Default.Unarchive, "بازیابی", tint = theme.primary) }
            // Delete uses the red status colour, which sets it apart from the primary-coloured
            // restore button.
            IconButton(onClick = onDelete) { Icon(Icons.Default.Delete, "حذف", tint = AppColors.StatusRed) }
        }
    }
}
