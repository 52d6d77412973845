/*
 * Puts the shared slider offset back at the start of the track.
 */
package com.telmelix.imok

import androidx.compose.runtime.MutableFloatState

internal class SlideResetAction(
    private val offsetX: MutableFloatState,
) : () -> Unit {
    override fun invoke() {
        offsetX.floatValue = 0f
    }
}
