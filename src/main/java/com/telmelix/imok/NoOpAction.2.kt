package com.telmelix.imok

/**
 * Stateless placeholder for callbacks that must do nothing.
 */
private object NoOpAction : () -> Unit {
    override fun invoke() {
    }
}
