/*
 * Renders the editable fields of a free-time class form as a vertical column with 8 dp gaps,
 * starting with a gray note that names the day. Each text field reads from a MutableState the
 * caller owns and writes every keystroke straight back into it, so the caller holds the draft
 * values. Nothing here validates or trims the input.
 */
package com.eltenor.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun FreeTimeClassFieldsContent(day: String, name: androidx.compose.runtime.MutableState<String>, phone: androidx.compose.runtime.MutableState<String>, fee: androidx.compose.runtime.MutableState<String>, notes: androidx.compose.runtime.MutableState<String>) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("در کلاس «کلاس آزاد» روز $day ثبت می‌شود.", color = Color.Gray, fontSize = 12.sp)
        OutlinedTextField(value = name.value, onValueChange = { name.value = it }, label = { Text("نام کلاس") }, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(value = phone.value, onValueChange = { phone.value = it }, label = { Text("تلفن سرکلاس") }, modifier = Modifier.fillMaxWidth())
        // The fee stays a raw String here, so an empty value or non-digit characters reach
        // fee.value unchanged.
        OutlinedTextField(value = fee.value, onValueChange = { fee.value = it }, label = { Text("شهریه") }, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(value = notes.value, onValueChange = { notes.value = it }, label = { Text("نام مربی") }, modifier = Modifier.fillMaxWidth())
    }
}
