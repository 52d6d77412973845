/*
 * Holds every user setting as one immutable value whose defaults apply when nothing else is given,
 * and derives the confidence engine's signal switches from it. Screens share it through a single
 * MutableState: reading takes the whole current value, and a change is made by copying that value
 * with new fields and writing the copy back, so every reader of the state sees the new settings
 * together.
 */
package com.telmelix.imok

import androidx.compose.runtime.MutableState

/**
 * Everything the user can set. The field order is the one SettingsStore writes.
 */
data class AppSettings(
    val userName: String = "",
    val userEmail: String = "",
    val userPhone: String = "",
    val checkInMode: CheckInMode = CheckInMode.TimeOfDay,
    val checkInHour: Int = 9,
    val checkInMinute: Int = 0,
    val intervalMs: Long = 24 * 3600_000L,
    val graceMs: Long = 3600_000L,
    val locationSharing: Boolean = true,
    val heartRateMonitoring: Boolean = false,
    val heartRateLow: Int = 50,
    val heartRateHigh: Int = 120,
    val notificationSound: Boolean = true,
    val lowPower: Boolean = false,
    val silentMode: Boolean = false,
    val dailyGames: Boolean = true,
    val allowWellnessChecks: Boolean = true,
    val suspendedUntil: Long? = null,
    val confidenceEnabled: Boolean = false,
    val confidenceThreshold: Double = 0.7,
    val stepSignal: Boolean = true,
    val locationSignal: Boolean = true,
    val activitySignal: Boolean = true,
    val heartSignal: Boolean = true,
    val screenSignal: Boolean = true,
    val cognitiveSignal: Boolean = false,
    val carSignal: Boolean = true,
    val badgeStyle: BadgeStyle = BadgeStyle.LasVegas,
    val trustedLocations: List<TrustedLocation> = emptyList(),
    val smartDetection: Boolean = false,
)

/** The signal switches the confidence engine reads. */
internal fun AppSettings.toConfidenceSettings() = ConfidenceSettings(
    screenSignal, heartSignal, stepSignal, activitySignal, locationSignal, carSignal, cognitiveSignal
)

// Reads and writes of the shared settings state.
internal fun readSettings(state: MutableState<AppSettings>): AppSettings = state.value
/**
 * Replaces the whole value, so build it with copy() from a fresh read; fields left out of the copy
 * keep their current values.
 */
internal fun writeSettings(state: MutableState<AppSettings>, value: AppSettings) { state.value = value }
/**
 * The same read as readSettings; the screens shown here use this name.
 */
internal fun currentSettings(state: MutableState<AppSettings>): AppSettings = state.value
/**
 * The same write as writeSettings; pairs with currentSettings, e.g. updateSettings(s,
 * currentSettings(s).copy(badgeStyle = it)).
 */
internal fun updateSettings(state: MutableState<AppSettings>, value: AppSettings) { state.value = value }
