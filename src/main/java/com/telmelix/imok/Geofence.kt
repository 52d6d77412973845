package com.telmelix.imok

import android.content.Context
import android.location.Location
import android.location.LocationManager

import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Tasks

import java.util.concurrent.TimeUnit

/**
 * Best-effort last known position. Prefers the fused provider's cached location,
 * then falls back to the system GPS and network providers. Returns null without
 * fine-location permission or when no location is available.
 */
fun lastKnownLocation(context: Context): Location? {
    // Without fine-location permission no provider is queried at all.
    if (!GeofenceManager.hasFineLocationPermission(context)) return null

    // 1. Try the fused provider
    try {
        val client = LocationServices.getFusedLocationProviderClient(context)
        // Blocks up to 5 seconds, so this must not run on the main thread; a timeout or failure
        // falls through to the system providers.
        val loc = Tasks.await(client.lastLocation, 5, TimeUnit.SECONDS)
        if (loc != null) return loc
    } catch (_: Exception) {}

    // 2. Fall back to the system providers
    try {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // GPS is tried before network, so an older GPS fix beats a newer network fix.
        val gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER)
        if (gps != null) return gps
        val network = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        if (network != null) return network
    } catch (_: Exception) {}

    return null
}
