/*
 * A no-op (String) -> Unit callback: invoking it with any string does nothing.
 */
package com.telmelix.imok

object IgnorePlay : (String) -> Unit {
    override fun invoke(it: String) {}
}
