/*
 * Click handler that sets shared state to true so the add-location UI appears.
 */
package com.telmelix.imok

import androidx.compose.runtime.MutableState

class ShowAddLocationAction(
    private val showAddLocation: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showAddLocation.value = true
    }
}
