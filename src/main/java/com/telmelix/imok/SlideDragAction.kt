/*
 * Moves a slider thumb by each drag delta and keeps its offset within the track.
 */
package com.telmelix.imok

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.pointer.PointerInputChange

internal class SlideDragAction(
    private val maxOffset: Float,
    private val offsetX: MutableFloatState,
) : (PointerInputChange, Float) -> Unit {
    override fun invoke(
        change: PointerInputChange,
        delta: Float,
    ) {
        // Clamping stops overshoot: offset 90 plus delta 30 with max 100 gives 100.
        offsetX.floatValue = (offsetX.floatValue + delta).coerceIn(0f, maxOffset)
    }
}
