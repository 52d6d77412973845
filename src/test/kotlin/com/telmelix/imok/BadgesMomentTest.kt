package com.telmelix.imok

import android.content.Context
import androidx.compose.ui.test.assertContentDescriptionEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The badges (theme, award at a check-in) and the Moment memory game, driven through MainActivity. */
@RunWith(AndroidJUnit4::class)
class BadgesMomentTest {
    /**
     * The backend and WorkManager rules come first; the empty compose rule lets each test launch
     * the activity itself.
     */
    @get:Rule(order = 0) val backend = StubBackendRule()
    @get:Rule(order = 1) val workManager = TestWorkManagerRule()
    @get:Rule(order = 2) val compose = createEmptyComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun onboardedAndSubscribed() {
        // Subscribed and saved as onboarded, so each launch opens on Main.
        markSubscriptionActive(context, true)
        SettingsStore.save(context, AppSettings(userName = "Ann"), 0L, true)
    }

    // A restart is closing the scenario and starting it again: ImOkApp reads the stores anew.
    private fun start(): ActivityScenario<MainActivity> =
        ActivityScenario.launch(MainActivity::class.java).also { compose.waitForIdle() }

    private fun open(screen: String) {
        compose.onNodeWithText(screen).performClick()
        compose.waitForIdle()
    }

    private fun scrollToBadge(title: String) =
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(title))

    @Test
    fun aChosenThemeChangesTheBadgesArtAndSurvivesARestart() {
        val app = start()
        open("Badges")
        scrollToBadge("2-Day Streak")
        // Las Vegas, the default, has art for every badge.
        compose.onNodeWithContentDescription("2-Day Streak").assertExists()

        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Retro Arcade"))
        compose.onNodeWithText("Retro Arcade").performClick()
        scrollToBadge("2-Day Streak")
        // Retro Arcade has none: the trophy icon, which has no description, stands in.
        compose.onNodeWithContentDescription("2-Day Streak").assertDoesNotExist()
        compose.onNodeWithText("2-Day Streak").assertIsDisplayed()

        // The theme choice must reach the store before the scenario closes, or the restart reads
        // the old style.
        compose.waitForIdle()
        app.close()
        start()
        open("Badges")
        scrollToBadge("2-Day Streak")
        compose.onNodeWithContentDescription("2-Day Streak").assertDoesNotExist()
        // The restart showed the saved style, and it is also in the store.
        assertEquals(BadgeStyle.RetroArcade, SettingsStore.load(context).settings.badgeStyle)
    }

    @Test
    fun aCheckInOnTheSecondConsecutiveDayEarnsTheTwoDayStreak() {
        // Yesterday's check-in started the run.
        context.getSharedPreferences("imok", Context.MODE_PRIVATE).edit()
            .putLong(BadgeStore.STREAK_DAY, BadgeStore.localDay(System.currentTimeMillis() - 86_400_000L))
            .putInt(BadgeStore.STREAK_LEN, 1)
            .apply()
        // STREAK_DAY is set to yesterday's local day (now minus 86,400,000 ms, one day) with a run
        // of 1, so today's check-in makes 2.
        start()
        compose.onNodeWithContentDescription("I'm OK").performClick()
        // The award lands some time after the tap, so poll rather than read at once.
        compose.waitUntil(10_000) { BadgeStore.earned(context).isNotEmpty() }
        // Confidence is off, so the streak is all a plain check-in earns.
        assertEquals(setOf("streak_2"), BadgeStore.earned(context).keys)

        open("Badges")
        scrollToBadge("2-Day Streak")
        // The earned date uses the default locale, so the expected text must use it too.
        val today = SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(Date())
        compose.onNodeWithText("Earned $today").assertIsDisplayed()
    }

    /**
     * Cards are tagged by their index, moment_card_0 to moment_card_11.
     */
    private fun flip(vararg ids: Int) = ids.forEach { compose.onNodeWithTag("moment_card_$it").performClick() }

    @Test
    fun aWholeMomentGameCountsTheMismatchAndItsRepeatFlipsAndSavesTheSession() {
        start()
        open("Moment")
        // Cards 2k and 2k+1 carry design k (resetMomentGame): 0 and 2 are a mismatch.
        flip(0, 2)
        // The mismatch stays face up for a moment; advancing the test clock by a second turns both
        // back.
        compose.mainClock.advanceTimeBy(1_000)
        compose.onNodeWithTag("moment_card_0").assertContentDescriptionEquals("Face-down card")
        compose.onNodeWithTag("moment_card_2").assertContentDescriptionEquals("Face-down card")

        // Pairs 2 to 5 in order: 8 flips, 4 matches.
        flip(4, 5, 6, 7, 8, 9, 10, 11)
        compose.onNodeWithTag("moment_card_4").assertContentDescriptionEquals("House, matched")
        // Each flip of a design of the last mismatch is a repeat error: four here.
        flip(0, 1, 2, 3)

        compose.onNodeWithText("All pairs found!").assertIsDisplayed()
        val session = GameSessionStore.load(context).single()
        // 14 flips = 2 mismatched + 8 + 4; 6 hits = every design; 4 repeat errors from flipping
        // designs 0 and 1 again.
        assertEquals(listOf<Any>("cards", 6, 14, 4), listOf(session.gameType, session.hitCount, session.totalFlips, session.repeatErrors))

        compose.onNodeWithText("Play again").performClick()
        // Play again resets the board and counters.
        compose.onNodeWithText("Pairs 0/6 · Flips 0").assertIsDisplayed()
        compose.onNodeWithTag("moment_card_0").assertContentDescriptionEquals("Face-down card")
    }
}
