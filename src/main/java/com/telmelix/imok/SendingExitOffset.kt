/*
 * Negates the given size, so an input of 120 yields -120.
 */
package com.telmelix.imok

internal object SendingExitOffset : (Int) -> Int {
    override fun invoke(i: Int): Int {
        return -i
    }
}
