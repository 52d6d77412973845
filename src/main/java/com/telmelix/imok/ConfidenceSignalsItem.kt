/*
 * Builds the "SIGNALS" settings card, with one row per confidence signal showing an icon, a title,
 * a description and a percentage label. Each row reads its on/off flag from the shared
 * settingsState. Its callback writes back by replacing the whole AppSettings with a copy that
 * changes one field. The function extends LazyItemScope, so it can only be called inside a lazy
 * list item.
 */
package com.telmelix.imok

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.DirectionsRun
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FitnessCenter
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Memory
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun LazyItemScope.ConfidenceSignalsItem(settingsState: MutableState<AppSettings>) {
    SectionCard("SIGNALS") {
        // Reading settingsState.value during composition makes this card recompose whenever the
        // settings change. The callback builds a new AppSettings with copy: switching this row off
        // yields copy(screenSignal = false) with every other field kept. Assigning that replaces
        // the state value instead of mutating it.
        SignalRow(Icons.Default.PhoneAndroid, "Screen Interaction", "Phone used recently (strongest signal)", "95%",
            settingsState.value.screenSignal, { settingsState.value = settingsState.value.copy(screenSignal = it) })
        SignalRow(Icons.Default.DirectionsRun, "Currently Active", "Walking or running right now", "95%",
            settingsState.value.activitySignal, { settingsState.value = settingsState.value.copy(activitySignal = it) })
        SignalRow(Icons.Default.FitnessCenter, "Recent Workout", "Completed exercise session", "80%",
            settingsState.value.heartSignal, { settingsState.value = settingsState.value.copy(heartSignal = it) })
        SignalRow(Icons.Default.Favorite, "Heart Rate", "Normal resting pulse (45-95 bpm)", "80%",
            settingsState.value.heartSignal, { settingsState.value = settingsState.value.copy(heartSignal = it) })
        SignalRow(Icons.Default.LocationOn, "Trusted Location", "Arrived at a destination", "70%",
            settingsState.value.locationSignal, { settingsState.value = settingsState.value.copy(locationSignal = it) })
        SignalRow(Icons.Default.DirectionsRun, "Step Count", "Steps in the last hour", "80%",
            settingsState.value.stepSignal, { settingsState.value = settingsState.value.copy(stepSignal = it) })
        // This row's toggle is stored in cognitiveSignal.
        SignalRow(Icons.Default.Memory, "Activity Patterns", "Game performance trends", "50%",
            settingsState.value.cognitiveSignal, { settingsState.value = settingsState.value.copy(cognitiveSignal = it) })
        SignalRow(Icons.Default.DirectionsCar, "Car Connected", "Connected to Android Auto / car mode", "90%",
            settingsState.value.carSignal, { settingsState.value = settingsState.value.copy(carSignal = it) })
    }
}
