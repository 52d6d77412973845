/*
 * Builds the smart check-in settings screen. ConfidenceScreen owns the screen-level state (the
 * last test result, the two dialog switches and the Health Connect prompt) and hands it to
 * ConfidenceLazyColumnContent, which lays out the list from the item factories here, each
 * returning a composable lambda for one LazyColumn item. Trusted locations change only through the
 * two dialogs, which write a copy of the settings with a new trustedLocations list; the effect
 * keyed on that list then registers the geofences again.
 */
package com.telmelix.imok

import android.content.Context
import android.location.Location
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.health.connect.client.PermissionController
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The smart check-in settings (ConfidenceLazyColumnContent), with the dialogs its trusted-location
 * card opens: adding a location, and confirming a deletion.
 */
@Composable
fun ConfidenceScreen(settings: MutableState<AppSettings>, onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Null until a test has run; handed to the Test Now item, which keeps its latest result here.
    val testResult = remember { mutableStateOf<ConfidenceTest?>(null) }
    // True while the add dialog is open; the list content and the dialog's own add and hide
    // actions receive this flag.
    val showAddLocation = remember { mutableStateOf(false) }
    // Non-null while the delete confirmation is up; confirming, cancelling and dismissing all set
    // it back to null.
    val locationToDelete = remember { mutableStateOf<TrustedLocation?>(null) }
    // What the prompt granted is no longer asked for on the next Test Now.
    val healthPermissionLauncher = rememberLauncherForActivityResult(
        PermissionController.createRequestPermissionResultContract(),
    ) { granted -> HealthConnectManager.missing -= granted }
    // Finds the missing Health Connect permissions before the first Test Now.
    LaunchedEffect(Unit) { HealthConnectManager.grantedAll(context) }
    // The geofences (and stored regions) follow every change of the list.
    val locations = currentSettings(settings).trustedLocations
    // Keyed on the list value: any copy with a different trustedLocations list relaunches
    // registration, while recompositions with an equal list leave it running.
    LaunchedEffect(locations) { GeofenceManager.register(context, locations) }

    Column(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        IconButton(onClick = onBack, content = SharedComposables.backIcon)
        // All of the screen state goes into the list content, so the list and the dialogs below
        // work on the same values.
        LazyColumn(
            content = ConfidenceLazyColumnContent(
                settings, scope, context, healthPermissionLauncher, testResult, showAddLocation, locationToDelete,
            ),
        )
    }
    // Composed only while the flag is true, so its name and radius fields start fresh each time it
    // opens.
    if (showAddLocation.value) AddLocationDialog(settings, showAddLocation)
    // The chosen entry is passed in, so the dialog can show its name and remove it by id.
    locationToDelete.value?.let { DeleteLocationDialog(it, settings, locationToDelete) }
}

/** The header of the list. */
internal fun ConfidenceHeaderItem() = SharedComposables.confidenceHeaderItem

/** The smart-detection switch: turning it on turns confidence checks on (SmartDetectionToggleListener). */
internal fun SmartDetectionItem(settings: MutableState<AppSettings>): @Composable LazyItemScope.() -> Unit = {
    SectionCard {
        // The listener is remembered per settings state, so recompositions reuse one instance.
        SwitchRow(
            "Smart Detection",
            currentSettings(settings).smartDetection,
            onCheckedChange = remember(settings) { SmartDetectionToggleListener(settings) },
        )
        // Fixed text under the switch, the same whether it is on or off.
        Text("Checks you in when your phone's signals show you are up and about.", color = White50, fontSize = 12.sp)
    }
}

/** The threshold slider. */
// Called, not handed over as the lambda: Compose gives a class's composable invoke no Function3 bridge.
internal fun ThresholdItem(settings: MutableState<AppSettings>): @Composable LazyItemScope.() -> Unit =
    { ConfidenceThresholdItem(settings)(this) }

/** The signal switches. */
internal fun SignalSwitchesItem(settings: MutableState<AppSettings>): @Composable LazyItemScope.() -> Unit =
    { ConfidenceSignalsItem(settings) }

/** Test Now and its result (DebugItemContent). */
internal fun TestNowItem(
    scope: CoroutineScope,
    context: Context,
    healthPermissionLauncher: ManagedActivityResultLauncher<Set<String>, Set<String>>,
    settings: MutableState<AppSettings>,
    testResult: MutableState<ConfidenceTest?>,
): @Composable LazyItemScope.() -> Unit {
    // Built once per call, outside the returned lambda, so every composition of the item uses the
    // same DebugItemContent.
    val debug = DebugItemContent(scope, context, healthPermissionLauncher, settings, testResult)
    // Runs the object's composable invoke inside the item's lambda instead of returning the object
    // itself.
    return { with(debug) { invoke() } }
}

/** Name, radius and the current position of a new trusted location (AddTrustedLocationAction). */
@Composable
private fun AddLocationDialog(settings: MutableState<AppSettings>, showAddLocation: MutableState<Boolean>) {
    val context = LocalContext.current
    // The typed name; Add stays disabled while it is blank, and it is trimmed on Add.
    var name by remember { mutableStateOf("") }
    // Starts at 250; an empty field also falls back to 250 metres when Add is pressed.
    var radius by remember { mutableStateOf("250") }
    // Read off the main thread: the fused provider may wait for its answer.
    val here by produceState<Location?>(null) { value = withContext(Dispatchers.IO) { lastKnownLocation(context) } }
    // Remembered per state pair, so the actions are not rebuilt on each recomposition.
    val add = remember(settings, showAddLocation) { AddTrustedLocationAction(settings, showAddLocation) }
    val hide = remember(showAddLocation) { HideAddLocationAction(showAddLocation) }
    // Back or a tap outside runs the same hide action as Cancel.
    AlertDialog(
        onDismissRequest = hide,
        title = { Text(stringResource(R.string.add_trusted_location)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    name, { name = it }, singleLine = true, colors = darkTextFieldColors(),
                    label = { Text(stringResource(R.string.name_location)) },
                )
                // Non-digits are dropped as they are typed, e.g. "12a5" becomes "125"; an empty or
                // too large value such as "99999999999" fails toIntOrNull and Add uses 250.
                OutlinedTextField(
                    radius, { radius = it.filter(Char::isDigit) }, singleLine = true, colors = darkTextFieldColors(),
                    label = { Text(stringResource(R.string.radius_meters)) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                )
                // Five decimals in the US locale, so the separator is a dot on every device; null
                // until the background read returns a location.
                val position = here?.let { String.format(Locale.US, "%.5f, %.5f", it.latitude, it.longitude) }
                // "not available" shows both while the read is pending and when no last location
                // exists.
                Text(stringResource(R.string.location_label, position ?: "not available"), color = White70, fontSize = 12.sp)
            }
        },
        confirmButton = {
            // Without a position the location is kept but has no geofence ("no location set").
            TextButton(
                onClick = { add(name.trim(), radius.toIntOrNull() ?: 250, here?.latitude ?: 0.0, here?.longitude ?: 0.0) },
                enabled = name.isNotBlank(),
                content = SharedComposables.addLabel,
            )
        },
        dismissButton = { TextButton(onClick = hide, content = SharedComposables.dialogCancelLabel) },
    )
}

/** Asks before [location] is removed from the trusted locations. */
@Composable
private fun DeleteLocationDialog(
    location: TrustedLocation,
    settings: MutableState<AppSettings>,
    locationToDelete: MutableState<TrustedLocation?>,
) {
    // Removal filters by id, so only this entry goes even when another has the same name; the new
    // list then triggers geofence registration in ConfidenceScreen.
    AlertDialog(
        onDismissRequest = { locationToDelete.value = null },
        title = { Text(location.name) },
        text = { Text("Remove this trusted location?", color = Color.White) },
        confirmButton = {
            TextButton(
                onClick = {
                    val s = currentSettings(settings)
                    updateSettings(settings, s.copy(trustedLocations = s.trustedLocations.filterNot { it.id == location.id }))
                    locationToDelete.value = null
                },
                content = SharedComposables.deleteLabel,
            )
        },
        dismissButton = {
            TextButton(onClick = { locationToDelete.value = null }, content = SharedComposables.dialogCancelLabel)
        },
    )
}
