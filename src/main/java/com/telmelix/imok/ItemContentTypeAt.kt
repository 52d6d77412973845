package com.telmelix.imok

// Maps a list index to the content type of the item at that position.
class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? { override operator fun invoke(i: Int) = contentType(items[i]) }
