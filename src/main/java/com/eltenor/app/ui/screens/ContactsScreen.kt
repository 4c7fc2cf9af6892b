/*
 * The contacts screen: the students with a phone number from both systems, loaded on open, each
 * with a dial button and a button that opens the system's insert-contact screen filled in.
 */
package com.eltenor.app.ui.screens

import android.content.Context
import android.content.Intent
import android.provider.ContactsContract
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.LocalContext
import com.eltenor.app.ui.components.ElteNorTopBar
import com.eltenor.app.ui.theme.LocalAppTheme
import com.eltenor.app.ui.viewmodel.MainViewModel

@Composable
fun ContactsScreen(viewModel: MainViewModel, onBack: () -> Unit) {
    val theme = LocalAppTheme.current
    LaunchedEffect(Unit) { viewModel.loadContacts() }
    val contacts = viewModel.contacts.collectAsState()
    Scaffold(topBar = { ElteNorTopBar("مخاطبین", onBack) }, containerColor = theme.background) { padding ->
        ContactsBody(padding, contacts, theme, LocalContext.current)
    }
}

/** Opens the phone's "new contact" screen with the name and number filled in; without one, nothing happens. */
internal fun addContactToPhone(context: Context, name: String, phone: String) {
    try {
        context.startActivity(Intent(ContactsContract.Intents.Insert.ACTION).setType(ContactsContract.RawContacts.CONTENT_TYPE)
            .putExtra(ContactsContract.Intents.Insert.NAME, name).putExtra(ContactsContract.Intents.Insert.PHONE, phone))
    } catch (_: Exception) {}
}
