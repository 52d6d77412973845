package com.telmelix.imok

// Action that does nothing.
private object NoOpAction : (() -> Unit) {
    override fun invoke() {}
}
