/*
 * Ends setup by passing the current settings to the change callback, then calling the done
 * callback, in that order.
 */
package com.telmelix.imok

import androidx.compose.runtime.MutableState

internal class SetupScheduleDoneAction(
    private val onSettingsChange: (AppSettings) -> Unit,
    private val onDone: () -> Unit,
    private val settings: MutableState<AppSettings>,
) : () -> Unit {
    override fun invoke() {
        onSettingsChange(settings.value)
        onDone()
    }
}
