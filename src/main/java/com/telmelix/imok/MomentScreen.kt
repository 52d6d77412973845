package com.telmelix.imok

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

/** A design of the memory game: what a pair of cards shows, and its name for screen readers. */
private class MomentDesign(val icon: ImageVector, val color: Color, val name: String)

/**
 * designIndex is a position in this list. Six designs make twelve cards, so reordering the list
 * changes what each index shows.
 */
private val momentDesigns = listOf(
    MomentDesign(Icons.Filled.Favorite, Color(0xFFFF6B6B), "Heart"),
    MomentDesign(Icons.Filled.Star, Gold, "Star"),
    MomentDesign(Icons.Filled.Home, Color(0xFF4FC3F7), "House"),
    MomentDesign(Icons.Filled.Face, Color(0xFFFFB74D), "Face"),
    MomentDesign(Icons.Filled.ThumbUp, SuccessGreen, "Thumbs up"),
    MomentDesign(Icons.Filled.Notifications, Color(0xFFBA68C8), "Bell"),
)

// Long enough to see both cards of a mismatch before they turn back.
private const val MISMATCH_PAUSE_MS = 800L

/** Deals a shuffled pair of each of the first [totalPairs] designs face down and zeroes the counters and timer. */
internal fun resetMomentGame(
    totalPairs: Int,
    cards: MutableState<List<MatchCard>>,
    firstFlipped: MutableState<Int?>,
    isProcessing: MutableState<Boolean>,
    matchesFound: MutableIntState,
    showCompletion: MutableState<Boolean>,
    totalFlips: MutableIntState,
    repeatErrors: MutableIntState,
    lastMismatchDesigns: MutableState<Set<Int>>,
    startedAt: MutableLongState,
) {
    // Cards 2k and 2k+1 carry design k; the shuffle alone decides where they lie.
    cards.value = (0 until totalPairs * 2).map { id ->
        val design = momentDesigns[id / 2]
        // Ids run from 0 to 2 × totalPairs − 1. totalPairs may not exceed the number of designs,
        // or the lookup above throws.
        MatchCard(id, id / 2, design.icon, design.color)
    }.shuffled()
    firstFlipped.value = null
    isProcessing.value = false
    matchesFound.intValue = 0
    showCompletion.value = false
    totalFlips.intValue = 0
    repeatErrors.intValue = 0
    lastMismatchDesigns.value = emptySet()
    // The game clock starts at the deal, so the saved duration includes the time spent on the
    // first look.
    startedAt.longValue = System.currentTimeMillis()
}

/**
 * Settles the pair once a second card is face up beside [firstFlipped]: a match marks both and
 * counts it, a mismatch turns both back after a short pause and remembers their designs. The last
 * match ends the game and saves its session for CognitiveAnalyzer.
 */
internal class MomentCompareAction(
    private val context: Context,
    private val totalPairs: Int,
    private val cards: MutableState<List<MatchCard>>,
    private val firstFlipped: MutableState<Int?>,
    private val isProcessing: MutableState<Boolean>,
    private val matchesFound: MutableIntState,
    private val showCompletion: MutableState<Boolean>,
    private val totalFlips: MutableIntState,
    private val repeatErrors: MutableIntState,
    private val lastMismatchDesigns: MutableState<Set<Int>>,
    private val startedAt: MutableLongState,
) {
    suspend operator fun invoke() {
        // With no first card there is nothing to compare.
        val first = firstFlipped.value ?: return
        // With only one card up, no second card is found and the method returns, leaving the grid
        // open for the next tap.
        val second = cards.value.indices.firstOrNull {
            it != first && cards.value[it].isFaceUp && !cards.value[it].isMatched
        } ?: return
        // The grid takes no taps until the pair is settled, so a third card cannot turn up.
        isProcessing.value = true
        val a = cards.value[first]
        val b = cards.value[second]
        // Cards pair by design, never by id; the two cards of a pair always have different ids.
        if (a.designIndex == b.designIndex) {
            // Marking the pair changes the face-up list, which restarts this check. Because
            // firstFlipped is cleared, that run returns at once.
            cards.value = cards.value.mapIndexed { i, c -> if (i == first || i == second) c.copy(isMatched = true) else c }
            matchesFound.intValue++
        } else {
            lastMismatchDesigns.value = setOf(a.designIndex, b.designIndex)
            // Taps stay blocked during the pause, so the face-up list cannot change and restart
            // this check early.
            delay(MISMATCH_PAUSE_MS)
            cards.value = cards.value.mapIndexed { i, c -> if (i == first || i == second) c.copy(isFaceUp = false) else c }
        }
        firstFlipped.value = null
        isProcessing.value = false
        // Only a match can reach the total, so a mismatch never ends the game.
        if (matchesFound.intValue == totalPairs) {
            val now = System.currentTimeMillis()
            // Whole seconds, truncated: 95 400 ms is saved as 95.
            val seconds = ((now - startedAt.longValue) / 1000).toInt()
            GameSessionStore.save(
                context,
                GameSession("cards", matchesFound.intValue, totalFlips.intValue, repeatErrors.intValue, seconds, now),
            )
            showCompletion.value = true
        }
    }
}

/** One card: the card back face down, the design's icon and colour face up, a green rim once matched. */
@Composable
internal fun MatchCardView(card: MatchCard, enabled: Boolean, onClick: () -> Unit) {
    // The design is looked up by the card's index even when the card is face down. Only the
    // description below decides what is spoken.
    val name = momentDesigns[card.designIndex].name
    // Screen readers (and tests) learn a face-up card's design, never a face-down one's.
    val description = when {
        card.isMatched -> "$name, matched"
        card.isFaceUp -> name
        else -> "Face-down card"
    }
    val shape = RoundedCornerShape(10.dp)
    Box(
        Modifier
            .padding(4.dp)
            .aspectRatio(0.8f)
            .clip(shape)
            .background(if (card.isFaceUp) Dark else Color.Black)
            .border(2.dp, if (card.isMatched) SuccessGreen else Color.Transparent, shape)
            .clickable(enabled = enabled, onClick = onClick)
            .testTag("moment_card_${card.id}")
            .semantics { contentDescription = description },
        contentAlignment = Alignment.Center,
    ) {
        if (card.isFaceUp) {
            Icon(card.icon, contentDescription = null, tint = card.color, modifier = Modifier.size(36.dp))
            if (card.isMatched) {
                Icon(
                    Icons.Filled.CheckCircle, contentDescription = null, tint = SuccessGreen,
                    modifier = Modifier.align(Alignment.TopEnd).padding(4.dp).size(14.dp),
                )
            }
        } else {
            Image(
                painterResource(R.drawable.card_back), contentDescription = null,
                modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop,
            )
        }
    }
}

/** The Moment memory game: find every pair; each finished game feeds the Cognitive signal. */
@Composable
fun MomentScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // Every design is used, so the game always deals all twelve cards.
    val totalPairs = momentDesigns.size
    val cards = remember { mutableStateOf(emptyList<MatchCard>()) }
    val firstFlipped = remember { mutableStateOf<Int?>(null) }
    val isProcessing = remember { mutableStateOf(false) }
    val matchesFound = remember { mutableIntStateOf(0) }
    val showCompletion = remember { mutableStateOf(false) }
    val totalFlips = remember { mutableIntStateOf(0) }
    val repeatErrors = remember { mutableIntStateOf(0) }
    val lastMismatchDesigns = remember { mutableStateOf(emptySet<Int>()) }
    val startedAt = remember { mutableLongStateOf(0L) }
    val reset = remember {
        MomentResetAction(
            totalPairs, cards, firstFlipped, isProcessing, matchesFound, showCompletion,
            totalFlips, repeatErrors, lastMismatchDesigns, startedAt,
        )
    }
    val compare = remember {
        MomentCompareAction(
            context, totalPairs, cards, firstFlipped, isProcessing, matchesFound, showCompletion,
            totalFlips, repeatErrors, lastMismatchDesigns, startedAt,
        )
    }
    val grid = remember {
        MomentScreenGridContent(cards, totalFlips, lastMismatchDesigns, repeatErrors, firstFlipped, isProcessing)
    }
    // The first deal, on entry; later deals come from Play again.
    LaunchedEffect(Unit) { reset() }
    // Each change of the unsettled face-up cards is a chance that a pair is now up.
    val faceUp = cards.value.filter { it.isFaceUp && !it.isMatched }.map { it.id }
    LaunchedEffect(faceUp) { compare() }

    Column(Modifier.fillMaxSize().padding(horizontal = 12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack, content = SharedComposables.backIcon)
            SharedComposables.momentHeader()
        }
        // The completion card replaces the grid until Play again deals a new game.
        if (showCompletion.value) {
            SectionCard {
                Text("All pairs found!", color = Gold, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                ValueRow("Pairs", "${matchesFound.intValue}")
                ValueRow("Flips", "${totalFlips.intValue}")
                PrimaryTextButton("Play again", icon = Icons.Filled.Refresh, onClick = reset)
            }
        } else {
            Text(
                "Pairs ${matchesFound.intValue}/$totalPairs · Flips ${totalFlips.intValue}",
                color = White70, modifier = Modifier.padding(bottom = 8.dp),
            )
            // Four columns lay the twelve cards out in three rows.
            LazyVerticalGrid(columns = GridCells.Fixed(4), content = grid)
        }
    }
}
