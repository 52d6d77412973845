package com.telmelix.imok

/**
 * Wraps onBack so it can be passed as a click handler.
 */
internal class PairDoneAction(
    private val onBack: () -> Unit,
) : () -> Unit {
    override fun invoke() = onBack.invoke()
}
