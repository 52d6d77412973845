/*
 * Renders a debug card whose button computes a local confidence score and records whether it would
 * meet the configured threshold. The click launches a coroutine that calls
 * ConfidenceEngine.calculateScore, averages the signals again and writes a ConfidenceTest into
 * testResult. The composable reads testResult and settings to draw the verdict and per-signal
 * rows, so that shared state carries the result from the click to the redraw.
 */
package com.telmelix.imok

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

class DebugItemContent(
    private val scope: CoroutineScope,
    private val context: Context,
    private val healthPermissionLauncher: ManagedActivityResultLauncher<Set<String>, Set<String>>,
    private val settings: MutableState<AppSettings>,
    private val testResult: MutableState<ConfidenceTest?>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        SectionCard("DEBUG") {
            PrimaryTextButton("Test Now", icon = Icons.Default.PlayCircle) {
                scope.launch {
                    val scoreResult = ConfidenceEngine.calculateScore(context, local = true)
                    // On a non-schedule day nothing is written, so any earlier result stays on
                    // screen.
                    if (scoreResult.isScheduleDay) {

                        val signalsToScore = scoreResult.individualSignals.toMutableMap()

                        // A negative Health Connect value counts as 0 instead of being dropped, so
                        // it lowers the average; for example {Health Connect: -1, Motion: 0.8}
                        // averages (0 + 0.8) / 2 = 0.4, while other negative signals are filtered
                        // out below.
                        if (signalsToScore.containsKey("Health Connect") && signalsToScore["Health Connect"]!! < 0.0) {
                            signalsToScore["Health Connect"] = 0.0
                        }

                        val activeScores = signalsToScore.values
                            .filter { it >= 0.0 }

                        // With no signal at or above zero the score defaults to 1.0, which meets
                        // any threshold up to 100%.
                        val debugAverageScore = if (activeScores.isNotEmpty()) {
                            activeScores.sum() / activeScores.size.toDouble()
                        } else {
                            1.0
                        }

                        // Taken from the unadjusted map, so a negative Health Connect value cannot
                        // be top; if no signal is non-negative the name is "unknown".
                        val top = scoreResult.individualSignals.filterValues { it >= 0.0 }.maxByOrNull { it.value }?.key ?: "unknown"
                        val passed = debugAverageScore >= settings.value.confidenceThreshold

                        // alarmFired is the inverse of passing, and signals keeps the raw values,
                        // negatives included.
                        testResult.value = ConfidenceTest(
                            score = debugAverageScore,
                            topSignal = top,
                            alarmFired = !passed,
                            signals = scoreResult.individualSignals.toList(),
                            signalCount = activeScores.size
                        )
                    }
                }

                // Runs right after the coroutine is launched, without waiting for the score.
                if ("android.permission.health.READ_STEPS" in healthConnectPermissions) {
                    healthPermissionLauncher.launch(healthConnectPermissions)
                }
            }
            val testVal = testResult.value
            if (testVal != null) {
                Spacer(Modifier.height(12.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The icon, tint and headline each repeat the same threshold comparison, so
                    // they always agree.
                    Icon(
                        imageVector = if (testVal.score >= settings.value.confidenceThreshold) Icons.Default.CheckCircle else Icons.Default.Close,
                        contentDescription = null,
                        tint = if (testVal.score >= settings.value.confidenceThreshold) SuccessGreen else AlertRed,
                        modifier = Modifier.size(32.dp)
                    )
                    Spacer(Modifier.width(12.dp))
                    Column {
                        Text(
                            text = if (testVal.score >= settings.value.confidenceThreshold) "Would auto-check-in" else "Would NOT auto-check-in",
                            color = Color.White,
                            fontWeight = FontWeight.Bold
                        )
                        // Scores are shown as rounded percentages, for example 0.456 becomes 46%.
                        Text(
                            "Score: ${(testVal.score * 100).roundToInt()}% (threshold: ${(settings.value.confidenceThreshold * 100).roundToInt()}%)",
                            fontSize = 12.sp,
                            color = White70
                        )
                        Text(
                            "Top signal: ${testVal.topSignal} · ${testVal.signalCount} signals averaged",
                            fontSize = 12.sp,
                            color = White70
                        )
                    }
                }
                // A signal at zero or below reads "No data", even when it was counted as 0 in the
                // average.
                testVal.signals.forEach { (name, score) ->
                    ValueRow(
                        name,
                        if (score > 0.0) "${(score * 100).roundToInt()}%" else "No data"
                    )
                }
            }
        }
    }
}
