/*
 * Click handler that marks one trusted location as pending deletion by storing it in shared state.
 */
package com.telmelix.imok

import androidx.compose.runtime.MutableState

class DeleteLocationAction(
    private val location: TrustedLocation,
    private val locationToDelete: MutableState<TrustedLocation?>
) : () -> Unit {
    override fun invoke() {
        locationToDelete.value = location
    }
}
