/*
 * Renders the settings card for the low-confidence alarm. Its two sliders write straight into
 * caller-owned MutableIntState values, and the labels and closing sentence read those values back.
 * Because the composable reads each state's value, Compose recomposes it on every drag, so the
 * text always matches the slider positions. Values set elsewhere are not range-checked here.
 */
package com.telmelix.imok

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt

/**
 * "Low-confidence alarm" card. One slider sets how many reports in a row
 * ([lowConfThreshold], 0 = Off) must stay below the confidence percentage
 * set by the other slider ([lowConfPercent]) before the alarm sounds.
 * A sentence below summarises the current setting for [name].
 */
@Composable
internal fun LazyItemScope.LowConfidenceAlarmItem(
    lowConfThreshold: MutableIntState,
    lowConfPercent: MutableIntState,
    name: MutableState<String>,
) {
    SectionCard("LOW-CONFIDENCE ALARM") {
        Row(
            Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Text("Sound the alarm after", color = Color.White)
            // Any value below 1, including a negative one set by the caller, shows as Off. Exactly
            // 1 takes the singular form, so the label never reads "1 reports".
            val threshold = lowConfThreshold.intValue
            Text(
                when {
                    threshold < 1 -> "Off"
                    threshold == 1 -> "1 report"
                    else -> "${threshold} reports"
                },
                color = if (lowConfThreshold.intValue < 1) White50 else Gold,
                fontFamily = FontFamily.Monospace,
                fontWeight = FontWeight.SemiBold
            )
        }
        // steps = 4 adds four stops between the ends, giving six positions: 0, 1, 2, 3, 4 and 5.
        // roundToInt turns the snapped float into an Int and absorbs float error such as 2.9999
        // becoming 3.
        Slider(
            value = lowConfThreshold.intValue.toFloat(),
            onValueChange = { lowConfThreshold.intValue = it.roundToInt() },
            valueRange = 0f..5f,
            steps = 4
        )

        Row(
            Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Text("When confidence is below", color = Color.White)
            Text(
                "${lowConfPercent.intValue}%",
                color = Gold,
                fontFamily = FontFamily.Monospace,
                fontWeight = FontWeight.SemiBold
            )
        }
        // steps = 8 gives ten positions 5 apart: 5, 10, up to 50.
        Slider(
            value = lowConfPercent.intValue.toFloat(),
            onValueChange = { lowConfPercent.intValue = it.roundToInt() },
            valueRange = 5f..50f,
            steps = 8
        )

        val notifyThreshold = lowConfThreshold.intValue
        // A name that is empty or only whitespace falls back to a generic phrase, so the sentence
        // never reads "'s confidence".
        val alarmName = name.value.ifBlank { "this person" }
        val notifyPercent = lowConfPercent.intValue
        // When the alarm is off, the sentence invites the user to enable it. It still shows the
        // current percentage.
        val sentence = if (notifyThreshold < 1) {
            "Slide right to be alerted when $alarmName's confidence stays below $notifyPercent% across several reports in a row."
        } else {
            // This uses the same singular and plural rule as the header label.
            val reports = if (notifyThreshold == 1) "1 report" else "$notifyThreshold reports"
            "You'll get an alert when $alarmName's confidence stays below $notifyPercent% for $reports in a row."
        }
        Text(sentence, color = White70, fontSize = 12.sp)
    }
}
