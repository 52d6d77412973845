/*
 * Stops the network watchdog when the owning effect is disposed.
 */
package com.telmelix.imok

import androidx.compose.runtime.DisposableEffectResult

internal class WatchdogDisposable(private val watchdog: NetworkWatchdog) : DisposableEffectResult {
    override fun dispose() {
        watchdog.stop()
    }
}
