/*
 * Starts the app: requests missing permissions, takes an emergency backup before the database
 * opens, schedules a delayed background backup, then shares one repository between three view
 * models. The settings map drives what is shown: onboarding until its flag is set, then the lock
 * screen or the main navigation. A lifecycle observer records when the app is backgrounded and, on
 * return, shows the lock screen again once the timeout has passed.
 */
package com.eltenor.app

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.eltenor.app.data.local.AppDatabase
import com.eltenor.app.data.repository.ElteNorRepository
import com.eltenor.app.ui.navigation.Screen
import com.eltenor.app.ui.screens.ArchivedScreen
import com.eltenor.app.ui.screens.ClassDetailScreen
import com.eltenor.app.ui.screens.ClassesScreen
import com.eltenor.app.ui.screens.ContactsScreen
import com.eltenor.app.ui.screens.FlexibleSystemScreen
import com.eltenor.app.ui.screens.FreeReportScreen
import com.eltenor.app.ui.screens.FreeTimeClassDetailScreen
import com.eltenor.app.ui.screens.FreeTimeClassesScreen
import com.eltenor.app.ui.screens.FreeTimeDaysScreen
import com.eltenor.app.ui.screens.HomeScreen
import com.eltenor.app.ui.screens.LockScreen
import com.eltenor.app.ui.screens.NotebookScreen
import com.eltenor.app.ui.screens.OnboardingScreen
import com.eltenor.app.ui.screens.RemindersScreen
import com.eltenor.app.ui.screens.ReportsScreen
import com.eltenor.app.ui.screens.SettingsScreen
import com.eltenor.app.ui.screens.TermReportScreen
import com.eltenor.app.ui.screens.WeeklyScheduleScreen
import com.eltenor.app.ui.theme.ElteNorTheme
import com.eltenor.app.ui.viewmodel.FlexibleViewModel
import com.eltenor.app.ui.viewmodel.FreeTimeViewModel
import com.eltenor.app.ui.viewmodel.MainViewModel
import com.eltenor.app.utils.BackupHelper
import com.eltenor.app.utils.PersianUtils

class MainActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestRuntimePermissions()
        enableEdgeToEdge()

        // قبل از آغاز DB، اگر این اولین اجرای پس از آپدیت است، بکاپ اضطراری بگیر
        try { BackupHelper.emergencyBackupOnUpgrade(applicationContext) } catch (_: Exception) {}

        val db = AppDatabase.getInstance(applicationContext)
        // auto backup on start in background (best effort)
        try {
            // Runs off the main thread after a 2.5 s delay so startup finishes first; failures are
            // swallowed so backup never blocks launch.
            Thread {
                try {
                    Thread.sleep(2500)
                    BackupHelper.autoBackupIfNeeded(applicationContext)
                } catch (_: Exception) {}
            }.start()
        } catch (_: Exception) {}
        val repo = ElteNorRepository(db)

        setContent {
            // The activity's view model store keeps the three models across recreation.
            val viewModel = viewModel<MainViewModel>(factory = MainViewModel.Factory(repo))
            val freeTimeViewModel = viewModel<FreeTimeViewModel>(factory = FreeTimeViewModel.Factory(repo))
            val flexibleViewModel = viewModel<FlexibleViewModel>(factory = FlexibleViewModel.Factory(repo))
            val settings by viewModel.settings.collectAsState(initial = emptyMap())
            // Nothing is drawn until the stored settings have loaded, so onboarding does not flash
            // before a returning user's home screen.
            val settingsReady by viewModel.settingsReady.collectAsState()
            ElteNorTheme(settings["theme"] ?: "blue", settings["language"] ?: "fa") {
                if (!settingsReady) return@ElteNorTheme
                val onboardingDone = settings["onboarding_done"] == "true"
                if (!onboardingDone) {
                    OnboardingScreen(onClose = {
                        viewModel.setSetting("onboarding_done", "true")
                    })
                } else {
                    val lockEnabled = settings["lock_enabled"] == "true"
                    val lockTimeout = settings["lock_timeout"]?.toIntOrNull() ?: 0
                    // unlocked.value true lets AppNav show; false with the lock enabled shows
                    // LockScreen. This branch composes only once the onboarding flag has loaded,
                    // so an enabled lock starts at false and the lock screen appears first.
                    val unlocked = remember { mutableStateOf(!lockEnabled) }
                    val lastStop = remember { mutableLongStateOf(0L) }
                    val lifecycleOwner = LocalLifecycleOwner.current
                    // Keyed on the lock settings, so changing them swaps in an observer holding
                    // the new values; onDispose keeps observers from piling up.
                    DisposableEffect(lifecycleOwner, lockEnabled, lockTimeout) {
                        val observer = LifecycleEventObserver { _, event ->
                            when (event) {
                                Lifecycle.Event.ON_STOP -> lastStop.longValue = System.currentTimeMillis()
                                // Applies only when the lock is on, the app is currently open, a
                                // timeout is set and a stop was recorded. Timeout 5 gives 300,000
                                // ms: returning after 4 minutes stays open, after 6 shows
                                // LockScreen. Timeout 0 never locks on return.
                                Lifecycle.Event.ON_START -> if (lockEnabled && unlocked.value && lockTimeout > 0 && lastStop.longValue > 0 && (System.currentTimeMillis() - lastStop.longValue) >= lockTimeout * 60_000L) unlocked.value = false
                                else -> {}
                            }
                        }
                        lifecycleOwner.lifecycle.addObserver(observer)
                        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
                    }
                    if (lockEnabled && !unlocked.value) {
                        // The callback sets unlocked.value to true, switching this branch to AppNav.
                        LockScreen(settings, { unlocked.value = true }, viewModel)
                    } else {
                        AppNav(viewModel, freeTimeViewModel, flexibleViewModel)
                    }
                }
            }
        }
    }

    /**
     * Collects only ungranted permissions that apply to the running API level: notifications from
     * Android 13, read and write storage up to Android 9, read only up to 12L.
     */
    private fun requestRuntimePermissions() {
        val need = mutableListOf<String>()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                need += Manifest.permission.POST_NOTIFICATIONS
            }
        }
        // خواندن/نوشتن ذخیره‌سازی برای اندروید قدیمی
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                need += Manifest.permission.WRITE_EXTERNAL_STORAGE
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                need += Manifest.permission.READ_EXTERNAL_STORAGE
            }
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            // اندروید 12L و پایین‌تر: فقط خواندن
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                need += Manifest.permission.READ_EXTERNAL_STORAGE
            }
        }
        // The request is asynchronous, so onCreate continues without waiting for the answer.
        if (need.isNotEmpty()) {
            ActivityCompat.requestPermissions(this, need.toTypedArray(), 1001)
        }
    }
}

/*
 * Builds the app's navigation graph as a single NavHost. Each destination renders one screen and
 * hands it lambdas that either push a new route or pop the back stack. Three view models are
 * shared by every destination, so screens opened from one another read the same state. Class,
 * reminder, report and settings screens use viewModel, the free-time day and class screens use
 * freeTimeVm, and the flexible system's screen uses flexibleVm. Route arguments are parsed as Long class ids or an Int day index, and every
 * destination fades in and out with the same transition.
 */
/**
 * The tween is created once at file level and reused by all four transition lambdas, so every
 * enter, exit and pop fade lasts 220 ms.
 */
private val fadeTween: TweenSpec<Float> = tween(220)

@Composable
fun AppNav(viewModel: MainViewModel, freeTimeVm: FreeTimeViewModel, flexibleVm: FlexibleViewModel) {
    // rememberNavController keeps the same controller across recompositions; creating a new one on
    // each pass would reset the back stack.
    val navController = rememberNavController()
    NavHost(
        navController = navController,
        startDestination = Screen.Home.route,
        enterTransition = { fadeIn(fadeTween) },
        exitTransition = { fadeOut(fadeTween) },
        popEnterTransition = { fadeIn(fadeTween) },
        popExitTransition = { fadeOut(fadeTween) }
    ) {
        composable(Screen.Home.route) {
            HomeScreen(viewModel, { navController.navigate(it) })
        }
        composable(Screen.Classes.route) {
            ClassesScreen(
                viewModel,
                { navController.navigate(it) },
                { id -> navController.navigate(Screen.ClassDetail.createRoute(id)) }
            )
        }
        composable(
            Screen.ClassDetail.route,
            arguments = listOf(navArgument("classId") { type = NavType.LongType })
        ) { backStack ->
            val classId = backStack.arguments?.getLong("classId") ?: return@composable
            ClassDetailScreen(
                classId,
                viewModel,
                { navController.popBackStack() },
                { id -> navController.navigate(Screen.Reminders.createRoute(id)) }
            )
        }
        composable(Screen.Notebook.route) {
            NotebookScreen(viewModel, { navController.navigate(it) })
        }
        composable(Screen.Contacts.route) {
            ContactsScreen(viewModel, { navController.popBackStack() })
        }
        composable(Screen.Settings.route) {
            SettingsScreen(viewModel, { navController.navigate(it) })
        }
        composable(Screen.Reports.route) {
            ReportsScreen(viewModel, { navController.navigate(it) })
        }
        composable(Screen.Archived.route) {
            ArchivedScreen(
                viewModel,
                { navController.navigate(it) },
                { id -> navController.navigate(Screen.ClassDetail.createRoute(id)) }
            )
        }
        composable(
            Screen.Reminders.route,
            arguments = listOf(navArgument("classId") { type = NavType.LongType })
        ) { backStack ->
            val classId = backStack.arguments?.getLong("classId") ?: 0L
            // Reminder routes treat 0 as "no class". A missing argument becomes 0L here and the
            // destination draws nothing. The all-reminders destination below passes 0L on purpose,
            // together with the "all" mode.
            if (classId == 0L) return@composable
            // All three flows are collected inside this destination, so the resolved class name
            // updates whenever any of them emits.
            val selectedClass by viewModel.selectedClass.collectAsState()
            val activeClasses by viewModel.activeClasses.collectAsState()
            val archivedClasses by viewModel.archivedClasses.collectAsState()
            // Prefer the selected class; otherwise look the name up among active and archived classes
            val className = selectedClass?.takeIf { it.id == classId }?.name
                ?: ((activeClasses + archivedClasses).firstOrNull { it.id == classId }?.name ?: "")
            // The same RemindersScreen serves three destinations. The fourth argument tells them
            // apart: "term" here, and "all" and "free" below.
            RemindersScreen(classId, viewModel, { navController.popBackStack() }, "term", className)
        }
        composable(Screen.AllReminders.route) {
            RemindersScreen(0L, viewModel, { navController.popBackStack() }, "all", "")
        }
        composable(Screen.Weekly.route) {
            WeeklyScheduleScreen(viewModel, { navController.navigate(it) })
        }
        // This route is written as a literal string rather than taken from Screen. The free-time
        // detail destination builds "free_reminders/$id" to match it, so the two strings must stay
        // in sync.
        composable(
            "free_reminders/{classId}",
            arguments = listOf(navArgument("classId") { type = NavType.LongType })
        ) { backStack ->
            val classId = backStack.arguments?.getLong("classId") ?: 0L
            if (classId == 0L) return@composable
            val selectedClass by freeTimeVm.selectedClass.collectAsState()
            // Only freeTimeVm's selected class is checked, with no fallback list. If it holds a
            // different class, or none, the screen gets an empty name.
            val className = selectedClass?.takeIf { it.id == classId }?.name ?: ""
            // The class id comes from the free-time side, but the reminders themselves are still
            // handled through viewModel.
            RemindersScreen(classId, viewModel, { navController.popBackStack() }, "free", className)
        }
        composable(Screen.ReportTerm.route) {
            TermReportScreen(viewModel, { navController.popBackStack() })
        }
        composable(Screen.ReportFree.route) {
            FreeReportScreen(viewModel, { navController.popBackStack() })
        }
        composable(Screen.FlexibleSystem.route) {
            val settings by viewModel.settings.collectAsState()
            FlexibleSystemScreen(flexibleVm, settings, { navController.popBackStack() })
        }
        composable(Screen.Flexible.route) {
            FreeTimeDaysScreen(
                freeTimeVm,
                { navController.navigate(it) },
                { day ->
                    val dayIndex = PersianUtils.daysOfWeek.indexOf(day).coerceAtLeast(0)
                    navController.navigate("free_day/$dayIndex")
                }
            )
        }
        // The day travels in the route as its position in PersianUtils.daysOfWeek, not as text. It
        // is mapped back to a name through that same list below.
        composable(
            "free_day/{dayIndex}",
            arguments = listOf(navArgument("dayIndex") { type = NavType.IntType })
        ) { backStack ->
            val dayIndex = backStack.arguments?.getInt("dayIndex") ?: 0
            val days = PersianUtils.daysOfWeek
            // An index outside the list falls back to a fixed day string, so a bad or hand-built
            // route still opens a screen instead of failing on the list access.
            val day = if (dayIndex >= 0 && dayIndex < days.size) days[dayIndex] else "\u0634\u0646\u0628\u0647"
            FreeTimeClassesScreen(
                day,
                freeTimeVm,
                { navController.popBackStack() },
                { id -> navController.navigate(Screen.FreeClassDetail.createRoute(id)) }
            )
        }
        composable(
            Screen.FreeClassDetail.route,
            arguments = listOf(navArgument("classId") { type = NavType.LongType })
        ) { backStack ->
            val classId = backStack.arguments?.getLong("classId") ?: return@composable
            // Settings are collected from viewModel and passed into the free-time detail screen as
            // a plain value. The screen therefore recomposes whenever the settings flow emits.
            val settings by viewModel.settings.collectAsState()
            FreeTimeClassDetailScreen(
                classId,
                freeTimeVm,
                settings,
                { navController.popBackStack() },
                { id -> navController.navigate("free_reminders/$id") }
            )
        }
    }
}
