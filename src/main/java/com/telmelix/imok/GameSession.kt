/*
 * Holds one game play's results as GameSessionStore saves them.
 */
package com.telmelix.imok

data class GameSession(
    val gameType: String,
    val hitCount: Int,
    val totalFlips: Int,
    val repeatErrors: Int,
    val engagementSeconds: Int,
    val timestamp: Long
)
