/*
 * Immutable record of a badge's key, title and description, compared by value.
 */
package com.telmelix.imok

data class BadgeDef(val key: String, val title: String, val description: String)
