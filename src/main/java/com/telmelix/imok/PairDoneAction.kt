package com.telmelix.imok

/**
 * Wraps onBack as a Function0 so it can be passed as a click handler.
 */
internal class PairDoneAction(
    private val onBack: Function0<Unit>,
) : Function0<Unit> {
    override fun invoke() = onBack.invoke()
}
