/*
 * Closes the add-location view by setting its shared flag to false.
 */
package com.telmelix.imok

import androidx.compose.runtime.MutableState

internal class HideAddLocationAction(
    private val showAddLocation: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setShowAddLocation(showAddLocation, false)
    }
}
