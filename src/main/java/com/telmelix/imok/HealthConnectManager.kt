package com.telmelix.imok

import android.content.Context
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.request.AggregateRequest
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.time.TimeRangeFilter
import java.time.Duration
import java.time.Instant

/**
 * The engine's Health Connect reads (steps, heart rate). Where Health Connect is not installed or not
 * supported, or a read is refused, every answer is "no data" (null / false) rather than an error.
 */
object HealthConnectManager {
    /** The read permissions the engine's signals need. */
    val PERMISSIONS: Set<String> = setOf(
        HealthPermission.getReadPermission(StepsRecord::class),
        HealthPermission.getReadPermission(HeartRateRecord::class),
    )

    // What the last check found not granted; empty while Health Connect is unavailable or unchecked,
    // so nothing is asked for where nothing could answer.
    @Volatile
    internal var missing: Set<String> = emptySet()

    fun isAvailable(context: Context): Boolean =
        runCatching { HealthConnectClient.getSdkStatus(context) == HealthConnectClient.SDK_AVAILABLE }.getOrDefault(false)

    private fun client(context: Context): HealthConnectClient? =
        if (isAvailable(context)) runCatching { HealthConnectClient.getOrCreate(context) }.getOrNull() else null

    /** True when every permission of [PERMISSIONS] is granted; also notes which are missing. */
    suspend fun grantedAll(context: Context): Boolean {
        val granted = client(context)?.let { runCatching { it.permissionController.getGrantedPermissions() }.getOrNull() }
        missing = if (granted == null) emptySet() else PERMISSIONS - granted
        return granted != null && missing.isEmpty()
    }

    /** The latest heart-rate sample of the last hour, in bpm, or null without data or access. */
    suspend fun recentHeartRate(context: Context): Double? {
        val client = client(context) ?: return null
        return runCatching {
            client.readRecords(ReadRecordsRequest(HeartRateRecord::class, lastHour())).records
                .flatMap { it.samples }.maxByOrNull { it.time }?.beatsPerMinute?.toDouble()
        }.getOrNull()
    }

    /** Steps of the last hour (0 when none were counted), or null without access. */
    suspend fun stepsLastHour(context: Context): Long? {
        val client = client(context) ?: return null
        return runCatching {
            client.aggregate(AggregateRequest(setOf(StepsRecord.COUNT_TOTAL), lastHour()))[StepsRecord.COUNT_TOTAL] ?: 0L
        }.getOrNull()
    }

    private fun lastHour() = TimeRangeFilter.after(Instant.now().minus(Duration.ofHours(1)))
}

/** The Health Connect permissions Test Now still has to ask for (see HealthConnectManager.grantedAll). */
internal val healthConnectPermissions: Set<String> get() = HealthConnectManager.missing
