/*
 * The home screen, a card per section of the app, and the reports hub, a card per report. Each
 * card opens its route through onNavigate.
 */
package com.eltenor.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccessTime
import androidx.compose.material.icons.filled.Archive
import androidx.compose.material.icons.filled.Assessment
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Class
import androidx.compose.material.icons.filled.Contacts
import androidx.compose.material.icons.filled.EditNote
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.ViewTimeline
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eltenor.app.ui.components.BottomNavBar
import com.eltenor.app.ui.components.ElteNorTopBar
import com.eltenor.app.ui.navigation.Screen
import com.eltenor.app.ui.theme.LocalAppTheme
import com.eltenor.app.ui.viewmodel.MainViewModel

private val homeSections = listOf(
    Triple("کلاس‌های ترمی", Icons.Default.Class, Screen.Classes.route),
    Triple("تایم آزاد", Icons.Default.AccessTime, Screen.Flexible.route),
    Triple("سیستم منعطف", Icons.Default.ViewTimeline, Screen.FlexibleSystem.route),
    Triple("برنامه هفتگی", Icons.Default.CalendarMonth, Screen.Weekly.route),
    Triple("دفترچه یادداشت", Icons.Default.EditNote, Screen.Notebook.route),
    Triple("یادآورها", Icons.Default.Notifications, Screen.AllReminders.route),
    Triple("مخاطبین", Icons.Default.Contacts, Screen.Contacts.route),
    Triple("آرشیو", Icons.Default.Archive, Screen.Archived.route),
    Triple("گزارش‌ها", Icons.Default.Assessment, Screen.Reports.route),
    Triple("تنظیمات", Icons.Default.Settings, Screen.Settings.route),
)

@Composable
fun HomeScreen(viewModel: MainViewModel, onNavigate: (String) -> Unit) {
    val theme = LocalAppTheme.current
    Scaffold(
        topBar = { ElteNorTopBar("خانه") },
        bottomBar = { BottomNavBar("home", onNavigate) },
        containerColor = theme.background
    ) { padding ->
        LazyVerticalGrid(
            GridCells.Fixed(3), Modifier.fillMaxSize().padding(padding).padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            items(homeSections) { (label, icon, route) -> NavCard(label, icon) { onNavigate(route) } }
        }
    }
}

@Composable
fun ReportsScreen(viewModel: MainViewModel, onNavigate: (String) -> Unit) {
    val theme = LocalAppTheme.current
    Scaffold(
        topBar = { ElteNorTopBar("گزارش‌ها") },
        bottomBar = { BottomNavBar(Screen.Reports.route, onNavigate) },
        containerColor = theme.background
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            NavCard("گزارش کلاس‌های ترمی", Icons.Default.School) { onNavigate(Screen.ReportTerm.route) }
            NavCard("گزارش کلاس‌های تایم آزاد", Icons.Default.Schedule) { onNavigate(Screen.ReportFree.route) }
        }
    }
}

// One tappable card: an icon over its label.
@Composable
private fun NavCard(label: String, icon: ImageVector, onClick: () -> Unit) {
    val theme = LocalAppTheme.current
    Card(Modifier.fillMaxWidth().clickable(onClick = onClick), shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = theme.cardBg)) {
        Column(Modifier.fillMaxWidth().padding(14.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Icon(icon, null, Modifier.size(32.dp), tint = theme.primary)
            Text(label, color = theme.text, fontSize = 13.sp, fontWeight = FontWeight.Medium, textAlign = TextAlign.Center)
        }
    }
}
