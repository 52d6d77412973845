package com.telmelix.imok

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen must be installed before super.onCreate.
        installSplashScreen()
        super.onCreate(savedInstanceState)

        // Runs on every launch; after the first successful send the stored flag makes it return at
        // once.
        submitInitialConfidenceIfNeeded()
        // Register this device's push token.
        PushApi.registerToken(this)
        // Post-notifications permission must be prompted at runtime on Android 13+.
        requestNotificationPermissionIfNeeded()
        // Make sure the check-in is scheduled.
        CheckInScheduler.schedule(this)
        // Content is set after the setup calls, all of which return without waiting for network
        // work.
        setContent { ImOkApp() }
    }

    private fun requestNotificationPermissionIfNeeded() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        val granted = checkSelfPermission(
            Manifest.permission.POST_NOTIFICATIONS,
        ) == PackageManager.PERMISSION_GRANTED
        if (!granted) {
            // The result is not handled here; declining only means notifications are not shown.
            // 1001 is just the callback request code.
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1001)
        }
    }

    // Seed an initial confidence score once.
    private fun submitInitialConfidenceIfNeeded() {
        val prefs = getSharedPreferences("imok", MODE_PRIVATE)
        // The flag is set only after the backend call succeeds, so a failed or interrupted send is
        // retried on a later launch.
        if (prefs.getBoolean("initialConfidenceSent", false)) return

        val userId = ImOkBackend.getOrCreateUserId(this)
        // Capture the timestamp before hopping off the main thread.
        val anchor = System.currentTimeMillis()
        // Network work is kept off the main thread; launching in lifecycleScope cancels it if the
        // activity is destroyed, leaving the flag unset.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                ImOkBackend.storeConfidenceScore(
                    userId,
                    0.95,
                    0.7,
                    "Initial baseline",
                    anchor,
                    "Initial check-in",
                )
                prefs.edit().putBoolean("initialConfidenceSent", true).apply()
            } catch (e: Exception) {
                // Flag stays unset, so the next launch tries again.
            }
        }
    }
}
