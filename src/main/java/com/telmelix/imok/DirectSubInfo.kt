/*
 * Holds a subscription's active flag, status, plan, display text, interval and access-until value.
 */
package com.telmelix.imok

data class DirectSubInfo(
    val active: Boolean,
    val status: String,
    val plan: String,
    val display: String,
    val interval: String,
    val cancelAtPeriodEnd: Boolean,
    val accessUntil: Long
)
