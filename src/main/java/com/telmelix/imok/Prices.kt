/*
 * Groups monthly and yearly price info, either of which may be null.
 */
package com.telmelix.imok

data class Prices(val monthly: PriceInfo?, val yearly: PriceInfo?)
