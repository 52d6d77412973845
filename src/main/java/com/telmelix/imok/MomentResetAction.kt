/*
 * Wraps resetMomentGame as a no-argument handler so it can be passed wherever a () -> Unit is
 * expected. It holds the caller's own state objects, so each invoke writes into the state the
 * screen reads.
 */
package com.telmelix.imok

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

// Resets the playfield and all game counters for a new round.
internal class MomentResetAction(
    private val totalPairs: Int,
    private val cards: MutableState<List<MatchCard>>,
    private val firstFlipped: MutableState<Int?>,
    private val isProcessing: MutableState<Boolean>,
    private val matchesFound: MutableIntState,
    private val showCompletion: MutableState<Boolean>,
    private val totalFlips: MutableIntState,
    private val repeatErrors: MutableIntState,
    private val lastMismatchDesigns: MutableState<Set<Int>>,
    private val startedAt: MutableLongState
) : () -> Unit {
    override fun invoke() {
        // Arguments go in constructor order; totalPairs is the only plain value, and all others
        // are state holders.
        resetMomentGame(
            totalPairs, cards, firstFlipped, isProcessing,
            matchesFound, showCompletion, totalFlips,
            repeatErrors, lastMismatchDesigns, startedAt
        )
    }
}
