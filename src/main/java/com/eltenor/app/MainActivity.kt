/*
 * Starts the app: requests missing permissions, takes an emergency backup before the database
 * opens, schedules a delayed background backup, then shares one repository between two view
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
import com.eltenor.app.data.local.AppDatabase
import com.eltenor.app.data.repository.ElteNorRepository
import com.eltenor.app.ui.screens.LockScreen
import com.eltenor.app.ui.screens.OnboardingScreen
import com.eltenor.app.ui.theme.EltenorTheme
import com.eltenor.app.ui.viewmodel.FreeTimeViewModel
import com.eltenor.app.ui.viewmodel.MainViewModel
import com.eltenor.app.utils.BackupHelper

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
            val viewModel = remember { MainViewModel(repo) }
            val freeTimeViewModel = remember { FreeTimeViewModel(repo) }
            // Before the first emission the map is empty, so onboarding_done reads as unset.
            val settings by viewModel.settings.collectAsState(initial = emptyMap())
            EltenorTheme {
                val onboardingDone = settings["onboarding_done"] == "true"
                if (!onboardingDone) {
                    OnboardingScreen(onFinished = {
                        viewModel.setSetting("onboarding_done", "true")
                    })
                } else {
                    val lockEnabled = settings["lock_enabled"] == "true"
                    val lockTimeout = settings["lock_timeout"]?.toIntOrNull() ?: 0
                    // locked.value true lets AppNav show; false with the lock enabled shows
                    // LockScreen. This branch composes only once the onboarding flag has loaded,
                    // so an enabled lock starts at false and the lock screen appears first.
                    val locked = remember { mutableStateOf(!lockEnabled) }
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
                                Lifecycle.Event.ON_START -> if (lockEnabled && locked.value && lockTimeout > 0 && lastStop.longValue > 0 && (System.currentTimeMillis() - lastStop.longValue) >= lockTimeout * 60_000L) locked.value = false
                                else -> {}
                            }
                        }
                        lifecycleOwner.lifecycle.addObserver(observer)
                        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
                    }
                    if (lockEnabled && !locked.value) {
                        // The callback sets locked.value to true, switching this branch to AppNav.
                        LockScreen(settings, { locked.value = true }, viewModel)
                    } else {
                        AppNav(viewModel, freeTimeViewModel)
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
