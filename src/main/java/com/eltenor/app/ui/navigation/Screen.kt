/*
 * The app's navigation destinations and their routes. Routes with {classId} build their concrete
 * form through createRoute.
 */
package com.eltenor.app.ui.navigation

/**
 * route is the pattern a destination is registered under. For the three destinations that take a
 * class id, it holds the {classId} placeholder.
 */
sealed class Screen(val route: String) {
    object Home : Screen("home")
    object Classes : Screen("classes")
    /**
     * createRoute fills in the placeholder: id 5 gives "class/5". Its prefix has to stay in step
     * with the pattern above.
     */
    object ClassDetail : Screen("class/{classId}") {
        fun createRoute(id: Long) = "class/$id"
    }
    object Notebook : Screen("notebook")
    object Contacts : Screen("contacts")
    object Settings : Screen("settings")
    object Reports : Screen("reports")
    object Archived : Screen("archived")
    /**
     * Gives "reminders/7" for id 7, which fills the pattern's one argument segment.
     */
    object Reminders : Screen("reminders/{classId}") {
        fun createRoute(id: Long) = "reminders/$id"
    }
    /**
     * Unlike the per-class reminders pattern, this route has no argument segment, so it cannot be
     * confused with it.
     */
    object AllReminders : Screen("reminders_all")
    object Weekly : Screen("weekly")
    object ReportTerm : Screen("report_term")
    object ReportFree : Screen("report_free")
    object Flexible : Screen("flexible")
    object FlexibleSystem : Screen("flexible_system")
    /**
     * Gives "free_class/9" for id 9.
     */
    object FreeClassDetail : Screen("free_class/{classId}") {
        fun createRoute(id: Long) = "free_class/$id"
    }
}
