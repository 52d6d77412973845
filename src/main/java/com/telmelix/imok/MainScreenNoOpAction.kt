package com.telmelix.imok

// Handler that does nothing.
internal object MainScreenNoOpAction : () -> Unit {
    /**
     * Shared no-op used where a handler is required but nothing should happen.
     */
    override fun invoke() {}
}
