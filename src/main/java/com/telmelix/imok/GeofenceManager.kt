package com.telmelix.imok

import android.Manifest
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log
import androidx.core.content.ContextCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices

/** A watched circle: a trusted location's id, centre and radius. */
data class GeofenceRegion(val id: String, val latitude: Double, val longitude: Double, val radiusMeters: Float)

/**
 * Turns the trusted locations into geofences. The regions are stored (TrustedRegionStore) whether or
 * not Google Play services can watch them, so the engine knows what is registered.
 */
object GeofenceManager {
    private const val TAG = "GeofenceManager"

    fun hasFineLocationPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED

    /** Registers the enabled [locations] that have coordinates, replacing the earlier set. */
    fun register(context: Context, locations: List<TrustedLocation>) {
        val regions = locations.filter { it.isEnabled && it.hasCoordinates }
            .map { GeofenceRegion(it.id, it.latitude, it.longitude, it.radiusMeters.toFloat()) }
        TrustedRegionStore.saveRegions(context, regions)
        // A place no longer watched can no longer count as the one the user is inside.
        (TrustedRegionStore.load(context) - regions.map { it.id }.toSet()).forEach { TrustedRegionStore.remove(context, it) }
        if (!hasFineLocationPermission(context) || !playServicesAvailable(context)) return
        try {
            val client = LocationServices.getGeofencingClient(context)
            val transitions = PendingIntent.getBroadcast(
                context, 0, Intent(context, GeofenceTransitionReceiver::class.java),
                // Mutable: Play services adds the transition to the intent.
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE,
            )
            client.removeGeofences(transitions)
            if (regions.isEmpty()) return
            val request = GeofencingRequest.Builder()
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                .addGeofences(regions.map {
                    Geofence.Builder().setRequestId(it.id)
                        .setCircularRegion(it.latitude, it.longitude, it.radiusMeters)
                        .setExpirationDuration(Geofence.NEVER_EXPIRE)
                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_EXIT)
                        .build()
                })
                .build()
            client.addGeofences(request, transitions).addOnFailureListener { Log.w(TAG, "Geofences not added", it) }
        } catch (e: Exception) {
            // Background location refused or Play services gone: the regions stay stored.
            Log.w(TAG, "Geofences not registered", e)
        }
    }

    private fun playServicesAvailable(context: Context): Boolean = runCatching {
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
    }.getOrDefault(false)
}

/** Play services' geofence transitions: entering a region marks it inside, leaving clears it. */
class GeofenceTransitionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val event = GeofencingEvent.fromIntent(intent) ?: return
        if (event.hasError()) return
        val ids = event.triggeringGeofences.orEmpty().map { it.requestId }
        when (event.geofenceTransition) {
            Geofence.GEOFENCE_TRANSITION_ENTER, Geofence.GEOFENCE_TRANSITION_DWELL -> ids.forEach { TrustedRegionStore.add(context, it) }
            Geofence.GEOFENCE_TRANSITION_EXIT -> ids.forEach { TrustedRegionStore.remove(context, it) }
        }
    }
}
