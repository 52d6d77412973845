/*
 * Halves the given size with integer division, so 5 gives 2.
 */
package com.telmelix.imok

internal object SentEnterOffset : (Int) -> Int {
    override fun invoke(i: Int): Int {
        return i / 2
    }
}
