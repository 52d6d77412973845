/*
 * A no-op callback taking a String-to-Boolean map. Every entry is ignored.
 */
package com.telmelix.imok

object OnboardingLocationPermCallback : (Map<String, Boolean>) -> Unit {
    override fun invoke(it: Map<String, Boolean>) {}
}
