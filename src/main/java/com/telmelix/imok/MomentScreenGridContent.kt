/*
 * Builds one grid cell per card. A tap on a hidden, unmatched card counts a flip, turns the card
 * face up and records it as the first pick when none is pending.
 */
package com.telmelix.imok

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

// Renders the card grid — one MatchCardView per card, with the
// per-card click handler closed directly over its index.
internal class MomentScreenGridContent(
    private val cards: MutableState<List<MatchCard>>,
    private val totalFlips: MutableIntState,
    private val lastMismatchDesigns: MutableState<Set<Int>>,
    private val repeatErrors: MutableIntState,
    private val firstFlipped: MutableState<Int?>,
    private val isProcessing: MutableState<Boolean>
) : (LazyGridScope) -> Unit {
    override fun invoke(lazyGridScope: LazyGridScope) {
        // The item count comes from cards.value at build time, and each cell reads the list again
        // by index.
        lazyGridScope.items(cards.value.size) { index ->
            MatchCardView(cards.value[index], enabled = !isProcessing.value) {
                // A second tap on a face-up card changes nothing.
                if (!cards.value[index].isFaceUp && !cards.value[index].isMatched) {
                    totalFlips.intValue++
                    if (cards.value[index].designIndex in lastMismatchDesigns.value) {
                        repeatErrors.intValue++
                    }
                    // Assigning a new list updates the state; only the tapped index changes.
                    cards.value = cards.value.mapIndexed { i, card ->
                        if (i == index) card.copy(isFaceUp = true) else card
                    }
                    // A later second pick leaves firstFlipped unchanged.
                    if (firstFlipped.value == null) {
                        firstFlipped.value = index
                    }
                }
            }
        }
    }
}
