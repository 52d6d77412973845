/*
 * Draws the trusted-location list inside a column: one row per saved location, a note when there
 * are none, an add button and a permission hint. Tapping a row passes that location and the
 * pending-deletion holder to a DeleteLocationAction. The add button sets the shared add-location
 * flag to true, and both holders are the same objects the item wrapper receives.
 */
package com.telmelix.imok

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class TrustedLocationsContent(
    private val showAddLocation: MutableState<Boolean>,
    private val settings: MutableState<AppSettings>,
    private val locationToDelete: MutableState<TrustedLocation?>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) = with(scope) {
        // When the list is empty, only this note is shown here; the divider, add button and hint
        // below still follow.
        if (currentSettings(settings).trustedLocations.isEmpty()) {
            Text("No trusted locations yet.", color = White50, fontSize = 12.sp)
        }

        currentSettings(settings).trustedLocations.forEachIndexed { i, location ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(
                        onClick = remember(locationToDelete, location) {
                            // Keyed on the holder and the row's location, so the click handler is
                            // reused across recompositions and rebuilt only when that row's
                            // location changes.
                            DeleteLocationAction(location, locationToDelete)
                        },
                    )
                    .padding(vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    Icons.Default.LocationOn,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = Gold,
                )
                Spacer(Modifier.width(10.dp))
                // Weight 1f gives the text column all the width left after the icons and spacer,
                // which pushes the close icon to the end of the row.
                Column(Modifier.weight(1f)) {
                    Text(
                        location.name,
                        color = Color.White,
                    )
                    // hasCoordinates picks both the text and its colour. For example, radius 200
                    // with coordinates shows "200m radius · geofence active" in SuccessGreen.
                    Text(
                        if (location.hasCoordinates) {
                            "${location.radiusMeters}m radius · geofence active"
                        } else {
                            "${location.radiusMeters}m radius · no location set"
                        },
                        color = if (location.hasCoordinates) SuccessGreen else White50,
                        fontSize = 12.sp,
                    )
                }
                // This icon has no click handler of its own; taps on it reach the row's clickable.
                Icon(
                    Icons.Default.Close,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = White50,
                )
            }
            // Dividers go only between rows. With three locations, lastIndex is 2, so rows 0 and 1
            // get one and row 2 does not.
            if (i < currentSettings(settings).trustedLocations.lastIndex) {
                Divider(color = Dark)
            }
        }

        // Always drawn, separating the rows or the empty note from the add button.
        Divider(color = Dark)

        TextButton(
            onClick = remember(showAddLocation) {
                { setShowAddLocation(showAddLocation, true) }
            },
        ) {
            Text("Add Location", color = Gold)
        }

        Text(
            "Geofence monitoring requires 'Always' location permission.",
            color = White50,
            fontSize = 12.sp,
        )
    }
}
