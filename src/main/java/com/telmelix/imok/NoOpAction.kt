package com.telmelix.imok

// Action that does nothing.
internal object NoOpAction : (() -> Unit) {
    override fun invoke() {}
}
