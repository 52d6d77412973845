package com.telmelix.imok

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

// One card in the memory-match game.
// Each card has id (unique) and designIndex (shared between pairs).
data class MatchCard(
    val id: Int,
    val designIndex: Int,
    val icon: ImageVector,
    val color: Color,
    val isFaceUp: Boolean = false,
    val isMatched: Boolean = false
)
