/*
 * Renders one contact of a lazy list as a card, picking the contact by index from the list
 * captured at construction. The card shows the name, phone and source. It has two buttons: one
 * opens the dialer with the number already filled in, the other passes the name and phone to
 * addContactToPhone. The items list, theme and context stay fixed for the life of the object, so
 * the list size given to the lazy list must match items.
 */
package com.eltenor.app.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.eltenor.app.data.repository.ElteNorRepository
import com.eltenor.app.ui.theme.AppThemeColors

/**
 * The item content of the contacts list: the list calls it with the index of the row to draw.
 */
internal class ContactItemContent(
    private val items: List<ElteNorRepository.ContactItem>,
    private val theme: AppThemeColors,
    private val context: Context
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        // items[index] throws IndexOutOfBoundsException if the lazy list reports more entries than
        // items holds.
        val contact = items[index]
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = theme.cardBg)
        ) {
            Row(
                modifier = Modifier.padding(14.dp).fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the text column the width that remains after the two icon
                // buttons are measured, so a long name cannot push the buttons out of the row.
                Column(Modifier.weight(1f)) {
                    Text(contact.name, fontWeight = FontWeight.Bold)
                    Text(contact.phone, fontSize = 15.sp, color = theme.primary)
                    Text(contact.source, fontSize = 11.sp, color = Color.Gray)
                }
                // ACTION_DIAL only fills in the number and does not place the call. Any exception,
                // such as no app able to handle the intent, is caught, so the tap then does
                // nothing.
                IconButton(onClick = {
                    try { context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${contact.phone}"))) } catch (_: Exception) {}
                }) { Icon(Icons.Default.Phone, "", tint = theme.primary) }
                IconButton(onClick = { addContactToPhone(context, contact.name, contact.phone) }) {
                    Icon(Icons.Default.PersonAdd, "", tint = theme.primary)
                }
            }
        }
    }
}
