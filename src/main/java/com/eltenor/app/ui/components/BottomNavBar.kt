/*
 * The bottom navigation between the main sections; the current route's item is selected and a tap
 * on another item navigates to its route.
 */
package com.eltenor.app.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccessTime
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Class
import androidx.compose.material.icons.filled.Home
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.eltenor.app.ui.theme.LocalAppTheme

/**
 * Each entry holds a route, a label and an icon, and the items appear in this order. The routes
 * match Screen.Home, Screen.Classes, Screen.Flexible and Screen.Weekly.
 */
private val navItems = listOf(
    Triple("home", "خانه", Icons.Default.Home),
    Triple("classes", "کلاس‌ها", Icons.Default.Class),
    Triple("flexible", "تایم آزاد", Icons.Default.AccessTime),
    Triple("weekly", "برنامه هفتگی", Icons.Default.CalendarMonth),
)

@Composable
fun BottomNavBar(currentRoute: String, onNavigate: (String) -> Unit) {
    // The bar takes its background from the current theme's card colour.
    NavigationBar(containerColor = LocalAppTheme.current.cardBg) {
        // A tap on the selected item does nothing, so the same route is not pushed again. A screen
        // whose route is not in this list, such as the archive, shows no item as selected.
        navItems.forEach { (route, label, icon) ->
            NavigationBarItem(
                selected = route == currentRoute,
                onClick = { if (route != currentRoute) onNavigate(route) },
                icon = { Icon(icon, contentDescription = null) },
                label = { Text(label) }
            )
        }
    }
}
