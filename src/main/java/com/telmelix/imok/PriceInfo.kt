/*
 * Pairs a display price string with its billing interval label.
 */
package com.telmelix.imok

data class PriceInfo(val display: String, val interval: String)
