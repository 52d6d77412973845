package com.telmelix.imok

import androidx.compose.runtime.MutableFloatState

internal class SlideReleaseAction(
    private val maxOffset: Float,
    private val onTriggered: () -> Unit,
    private val offsetX: MutableFloatState,
) : () -> Unit {
    override fun invoke() {
        // Past 85% of the track: snap to the end and trigger; otherwise spring back.
        if (offsetX.floatValue >= maxOffset * 0.85f) {
            // The thumb stays pinned at the end after triggering, until SlideResetAction moves it
            // back. For example, with maxOffset 200, release at 170 or more triggers.
            offsetX.floatValue = maxOffset
            onTriggered()
        } else offsetX.floatValue = 0f
    }
}
