package com.telmelix.imok

// Default content type for list items: every item has none.
object DefaultContentType : (Any?) -> Nothing? {
    /**
     * Returning null for every item puts all list items in one shared type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
