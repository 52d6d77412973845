/*
 * Renders each history item as one HistoryRow in a lazy list, keeping list order.
 */
package com.telmelix.imok

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items

internal class HistoryListContent(
    private val history: List<HistoryItem>,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        scope.items(history) { HistoryRow(it) }
    }
}
