package com.telmelix.imok

// Maps a list index to the key of the item at that position.
class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any { override operator fun invoke(i: Int) = key(items[i]) }
