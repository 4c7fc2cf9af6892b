/*
 * Renders the contacts screen content from a State-held list of repository contact items.
 * ContactsBody reads the list and shows either a centered gray empty-state message or a lazy
 * column of ContactItemContent rows (name, phone, source, dial and add-to-contacts). ContactCard is
 * a plainer row: an avatar made from the name's first characters, the name, the phone, and a button
 * that hands the number to the system dialer. Theme colors and the
 * Context pass unchanged from ContactsBody into every card. The Context is used only to start the
 * dial activity and to show a toast.
 */
package com.eltenor.app.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eltenor.app.data.repository.ElteNorRepository
import com.eltenor.app.ui.theme.AppThemeColors

// Body of the contacts screen: an empty-state message or the list of saved contacts.
@Composable
internal fun ContactsBody(padding: PaddingValues, contacts: State<List<ElteNorRepository.ContactItem>>, theme: AppThemeColors, context: Context) {
    // Reading contacts.value here ties this composable to the State, so a new list switches
    // between the empty message and the list with no other wiring. The scaffold padding is applied
    // before the column's own 12 dp, so the insets come first.
    if (contacts.value.isEmpty()) Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) { Text("هنوز شماره‌ای ثبت نشده", color = Color.Gray) }
    // Rows are ContactItemContent (dial and add to the phone's contacts), by position: a student in
    // two classes gives the same name, phone and source twice, which a key would reject.
    else LazyColumn(Modifier.fillMaxSize().padding(padding).padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) { items(contacts.value.size) { i -> ContactItemContent(contacts.value, theme, context)(this, i) } }
}

/**
 * Draws one contact as a flat card with elevation 0, followed by a thin divider. The divider is
 * emitted after the Card as a sibling in the parent, not inside the card's rounded shape.
 */
@Composable
private fun ContactCard(c: ElteNorRepository.ContactItem, theme: AppThemeColors, context: Context) {
    Card(shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = theme.card), elevation = CardDefaults.cardElevation(0.dp)) {
        Row(Modifier.fillMaxWidth().padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            // take(2) yields the first two characters, the whole name when it is shorter, and an
            // empty avatar box for an empty name.
            Box(Modifier.size(48.dp).clip(RoundedCornerShape(14.dp)).background(theme.primary.copy(0.15f)), contentAlignment = Alignment.Center) { Text(c.name.take(2), fontWeight = FontWeight.Bold, color = theme.primary) }
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) { Text(c.name, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis); Text(c.phone, fontSize = 12.sp, color = Color.Gray) }
            // ACTION_DIAL only opens the dialer with the tel: number filled in, so no call
            // permission is involved. Any exception from startActivity, such as no app handling
            // the intent, is caught and reported with a short toast instead of crashing.
            IconButton(onClick = { try { context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${c.phone}"))) } catch (_: Exception) { android.widget.Toast.makeText(context, "شماره‌گیر در دسترس نیست", android.widget.Toast.LENGTH_SHORT).show() } }) { Icon(Icons.Default.Phone, null, tint = theme.primary) }
        }
    }
    HorizontalDivider(color = theme.divider, thickness = 0.5.dp)
}
