/*
 * Four outcomes of the card-game cognitive analysis.
 */
package com.telmelix.imok

enum class CognitiveStatus { LEARNING, STABLE, MINOR_VARIATION, DECLINING }
