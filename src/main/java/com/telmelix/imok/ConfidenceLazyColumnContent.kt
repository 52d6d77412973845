/*
 * Fills a lazy list with the confidence section. The header and smart-detection items are always
 * added; threshold, signal switches, test and trusted-location items appear only while confidence
 * is enabled. The class holds the shared state holders, coroutine scope, context and permission
 * launcher, and gives each item only the ones it needs, so all items read and write the same
 * settings state.
 */
package com.telmelix.imok

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class ConfidenceLazyColumnContent(
    private val settings: MutableState<AppSettings>,
    private val scope: CoroutineScope,
    private val context: Context,
    private val healthPermissionLauncher: ManagedActivityResultLauncher<Set<String>, Set<String>>,
    private val testResult: MutableState<ConfidenceTest?>,
    private val showAddLocation: MutableState<Boolean>,
    private val locationToDelete: MutableState<TrustedLocation?>,
) : (LazyListScope) -> Unit {
    override fun invoke(list: LazyListScope) = with(list) {
        item(content = ConfidenceHeaderItem())
        item(content = SmartDetectionItem(settings))

        // This is read on every invoke, so toggling the setting changes which items the list
        // contains the next time it is built.
        if (currentSettings(settings).confidenceEnabled) {
            item(content = ThresholdItem(settings))
            item(content = SignalSwitchesItem(settings))
            item(
                content = TestNowItem(
                    scope,
                    context,
                    healthPermissionLauncher,
                    settings,
                    testResult,
                ),
            )
            // Called inside a lambda: the class's composable invoke cannot stand in for one.
            item { TrustedLocationsItem(showAddLocation, settings, locationToDelete)(this) }
        }
    }
}
