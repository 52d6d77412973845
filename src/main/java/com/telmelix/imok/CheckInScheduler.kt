/*
 * Registers one repeating WorkManager job that runs CheckInWorker, and schedule can be called
 * again without creating a second job.
 */
package com.telmelix.imok

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

/**
 * Schedules the CheckInWorker with WorkManager as unique periodic work running
 * every 15 minutes.
 */
object CheckInScheduler {
    private const val WORK = "imok_checkin_monitor"

    fun schedule(context: Context) {
        val request = PeriodicWorkRequestBuilder<CheckInWorker>(15, TimeUnit.MINUTES).build()
        // The UPDATE policy reuses the named work, so a repeat call replaces its request instead
        // of queuing a duplicate.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            WORK, ExistingPeriodicWorkPolicy.UPDATE, request
        )
    }
}
