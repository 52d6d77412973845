/*
 * Appends a new trusted location, built from the given name, radius and coordinates, to the
 * settings list. It then closes the add-location view by setting that flag to false.
 */
package com.telmelix.imok

import androidx.compose.runtime.MutableState

internal class AddTrustedLocationAction(
    private val settings: MutableState<AppSettings>,
    private val showAddLocation: MutableState<Boolean>,
) : (String, Int, Double, Double) -> Unit {
    override fun invoke(
        name: String,
        radius: Int,
        lat: Double,
        lng: Double,
    ) {
        // The list is rebuilt as the old list plus one entry inside a copied settings object
        // rather than changed in place; names are not checked for duplicates.
        updateSettings(
            settings,
            currentSettings(settings).copy(
                trustedLocations =
                    currentSettings(settings).trustedLocations +
                        TrustedLocation(
                            name = name,
                            latitude = lat,
                            longitude = lng,
                            radiusMeters = radius,
                        ),
            ),
        )
        // Runs only after the update call returns, so the form closes after the new entry has been
        // handed over.
        setShowAddLocation(showAddLocation, false)
    }
}
