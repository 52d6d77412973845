package com.telmelix.imok

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Handler
import android.os.Looper

/**
 * Monitors the IMOK server connection using two signals:
 * 1. Passive — ConnectivityManager callback fires whenever a network becomes
 *    available or is lost, triggering a server check.
 * 2. Active — a ping loop against the server.
 *
 * The active loop backs off once disconnected:
 *   0–5 min  → check every  15 s  (normal blip / short outage)
 *   5 min    → fire offline callback + post disconnect notification
 *   5–10 min → check every  10 s  (getting serious)
 *   10–60 min → check every  30 s  (ongoing outage)
 *   1–6 h    → check every  60 s  (long outage)
 *   6–24 h   → check every   5 min
 *   > 24 h   → check every  24 h
 * Any successful ping instantly resets to the 15-minute normal interval.
 *
 * All callbacks fire on the main thread.
 */
class NetworkWatchdog(
    private val context: Context,
    private val onStateChange: (Boolean) -> Unit
) {
    /**
     * Null when the service is missing; start and stop then do only the ping loop.
     */
    private val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    private val handler = Handler(Looper.getMainLooper())

    private var connected = true
    private var failureStartMs = 0L          // when the current failure streak began
    private var disconnectNotified = false   // have we fired the offline callback + notification?

    private var started = false

    private val checkRunnable = Runnable { checkServer() }
    // Delayed check after a network loss
    private val debounceRunnable = Runnable { checkServer() }

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            // Network just came up — check right away
            handler.removeCallbacks(debounceRunnable)
            handler.post(checkRunnable)
        }

        override fun onLost(network: Network) {
            // Reset any pending delayed check
            handler.removeCallbacks(debounceRunnable)
            // Slight delay before the first ping so we don't spam during a momentary drop
            handler.postDelayed(debounceRunnable, 60_000)
        }
    }

    fun start() {
        if (started) return
        started = true
        try {
            val req = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build()
            // A failed registration is ignored; the ping loop still runs without the network
            // callback.
            cm?.registerNetworkCallback(req, networkCallback)
        } catch (_: Exception) {}
        // Kick off first check immediately
        handler.post(checkRunnable)
    }

    fun stop() {
        if (!started) return
        started = false
        try { cm?.unregisterNetworkCallback(networkCallback) } catch (_: Exception) {}
        handler.removeCallbacks(checkRunnable)
        handler.removeCallbacks(debounceRunnable)
    }

    /** Call this to trigger an immediate check (e.g. when app returns to foreground). */
    fun checkNow() {
        handler.removeCallbacks(checkRunnable)
        handler.post(checkRunnable)
    }

    private fun checkServer() {
        // Run HTTP on a background thread — never block main
        Thread {
            val ok = BackendClient.ping()
            handler.post { onCheckResult(ok) }
        }.start()
    }

    private fun onCheckResult(ok: Boolean) {
        // A ping started before stop() can still post its result; dropping it keeps the check loop
        // from being rescheduled after stop.
        if (!started) return   // stopped while ping was in flight

        // Wall-clock time, so a clock change while failing can stretch or shorten the measured
        // failure duration.
        val nowMs = System.currentTimeMillis()

        if (ok) {
            failureStartMs = 0L
            disconnectNotified = false

            if (!connected) {
                connected = true
                onStateChange(true)
            }

            // Normal 15-min check interval
            handler.removeCallbacks(checkRunnable)
            // Once a ping succeeds, the next check is 15 minutes away, not the 15 s used while
            // failing.
            handler.postDelayed(checkRunnable, 15 * 60_000L)

        } else {
            // The first failed ping starts the streak; 0 means no streak, and any success puts it
            // back to 0.
            if (failureStartMs == 0L) failureStartMs = nowMs
            val failureDurationMs = nowMs - failureStartMs

            // Fire the offline callback exactly once when threshold is first crossed
            if (failureDurationMs >= 5 * 60_000L && connected) {
                connected = false
                onStateChange(false)
                if (!disconnectNotified) {
                    postDisconnectNotification(context)
                    disconnectNotified = true
                }
            }

            // Back off based on how long we've been failing
            val delayMs = backoffMs(failureDurationMs)
            // Removing the pending check first leaves one scheduled check, even when onAvailable
            // or checkNow already posted one.
            handler.removeCallbacks(checkRunnable)
            handler.postDelayed(checkRunnable, delayMs)
        }
    }

    /**
     * Example: failing for 7 minutes gives a 10 s wait, shorter than the 15 s before the 5-minute
     * mark.
     */
    private fun backoffMs(failureDurationMs: Long): Long = when {
        failureDurationMs < 5  * 60_000L  -> 15_000L       // 0–5 min : every 15 s
        failureDurationMs < 10 * 60_000L  -> 10_000L       // 5–10 min: every 10 s
        failureDurationMs < 60 * 60_000L  -> 30_000L       // 10–60 min: every 30 s
        failureDurationMs < 6 * 60 * 60_000L -> 60_000L    // 1–6 h   : every 60 s
        failureDurationMs < 24 * 60 * 60_000L -> 5 * 60_000L   // 6–24 h  : every 5 min
        else -> 24 * 60 * 60_000L                           // > 24 h  : once a day
    }
}
