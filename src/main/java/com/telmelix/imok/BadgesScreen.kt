package com.telmelix.imok

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Locale

/** The five badges a check-in can earn (see BadgeStore), in the order they are shown. */
internal val allBadges = listOf(
    BadgeDef("streak_2", "2-Day Streak", "Check in two days in a row."),
    BadgeDef("streak_3", "3-Day Streak", "Check in three days in a row."),
    BadgeDef("streak_7", "7-Day Streak", "Check in every day for a week."),
    BadgeDef("perfect_month", "Perfect Month", "Check in every day for 30 days."),
    BadgeDef("top_90", "Top Confidence", "Check in with a confidence of 90% or more."),
)

// One drawable per badge for each theme but Retro Arcade, which has no art of its own.
private val styledBadges: Map<BadgeStyle, Map<String, Int>> = mapOf(
    BadgeStyle.LasVegas to mapOf(
        "streak_2" to R.drawable.vegas_streak_2, "streak_3" to R.drawable.vegas_streak_3,
        "streak_7" to R.drawable.vegas_streak_7, "perfect_month" to R.drawable.vegas_perfect_month,
        "top_90" to R.drawable.vegas_top_90,
    ),
    BadgeStyle.Carnival to mapOf(
        "streak_2" to R.drawable.carnival_streak_2, "streak_3" to R.drawable.carnival_streak_3,
        "streak_7" to R.drawable.carnival_streak_7, "perfect_month" to R.drawable.carnival_perfect_month,
        "top_90" to R.drawable.carnival_top_90,
    ),
    BadgeStyle.Military to mapOf(
        "streak_2" to R.drawable.military_streak_2, "streak_3" to R.drawable.military_streak_3,
        "streak_7" to R.drawable.military_streak_7, "perfect_month" to R.drawable.military_perfect_month,
        "top_90" to R.drawable.military_top_90,
    ),
    BadgeStyle.Nature to mapOf(
        "streak_2" to R.drawable.nature_streak_2, "streak_3" to R.drawable.nature_streak_3,
        "streak_7" to R.drawable.nature_streak_7, "perfect_month" to R.drawable.nature_perfect_month,
        "top_90" to R.drawable.nature_top_90,
    ),
)

/** The art of badge [key] in [style], or null when the theme has none (the trophy icon stands in). */
internal fun styledBadgeDrawable(style: BadgeStyle, key: String): Int? = styledBadges[style]?.get(key)

/** The theme picker and one card per badge, earned (with its date) or locked. */
@Composable
fun BadgesScreen(settings: MutableState<AppSettings>, onBack: () -> Unit) {
    val context = LocalContext.current
    // Badges are awarded at check-ins, never here, so one read on entry is current.
    val earned = remember { BadgeStore.earned(context) }
    // Saturation 0 draws in greyscale. The filter is remembered so it isn't rebuilt on each
    // recomposition.
    val desaturate = remember { ColorFilter.colorMatrix(ColorMatrix().apply { setToSaturation(0f) }) }
    // Remembered per screen in the device locale: abbreviated month, day and four-digit year.
    val dateFmt = remember { SimpleDateFormat("MMM d, yyyy", Locale.getDefault()) }
    // Read during composition, so picking a theme recomposes the screen with the new style's art.
    val style = currentSettings(settings).badgeStyle
    // Rebuilt on every recomposition, so it always holds the current style.
    val badgeContent = BadgeItemContent(allBadges, style, earned, desaturate, dateFmt)

    // The whole screen scrolls as one list, header and theme picker included.
    LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack, content = SharedComposables.backIcon)
                SharedComposables.badgesHeader()
            }
        }
        item {
            Text(stringResource(R.string.pick_badge_theme), color = White70, modifier = Modifier.padding(top = 8.dp))
            // The choice goes into the settings, which ImOkApp saves, so it survives a restart.
            BadgeThemeItem(style) { updateSettings(settings, currentSettings(settings).copy(badgeStyle = it)) }
        }
        item { Column(Modifier.padding(vertical = 8.dp), content = SharedComposables.yourBadgesHeader) }
        // Items are indexed into allBadges, the same list handed to badgeContent, so the count and
        // the content can't drift apart.
        items(allBadges.size) { i ->
            badgeContent(this, i)
            // Space after every card, the last one included.
            Spacer(Modifier.height(12.dp))
        }
    }
}
