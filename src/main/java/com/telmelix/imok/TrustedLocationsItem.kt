package com.telmelix.imok

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Lazy-list item that wraps the trusted-locations content in a titled section card.
 */
internal class TrustedLocationsItem(
    private val showAddLocation: MutableState<Boolean>,
    private val settings: MutableState<AppSettings>,
    private val locationToDelete: MutableState<TrustedLocation?>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Content is rebuilt on each recomposition from the same state holders, so no state lives
        // in this wrapper. Called inside a lambda: the class's composable invoke cannot stand in for one.
        SectionCard("TRUSTED LOCATIONS") { TrustedLocationsContent(showAddLocation, settings, locationToDelete)(this) }
    }
}
