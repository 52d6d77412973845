/*
 * Renders one settings list item for the auto check-in confidence threshold: a label with the
 * value as a percentage, a slider that edits it, and a help line. The text and the slider both
 * read the shared AppSettings through readSettings, and each slider move writes a copied settings
 * object back through writeSettings, so the percentage follows the slider.
 */
package com.telmelix.imok

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt

/**
 * Implements a composable function type, so an instance can be passed directly as a lazy list item
 * body.
 */
internal class ConfidenceThresholdItem(
    private val state: MutableState<AppSettings>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        SectionCard {
            // SpaceBetween puts the label at the start of the row and the value at the end.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text("Confidence Threshold", color = Color.White)
                // Multiplying by 100 before rounding gives whole percent. For example, 0.55 times
                // 100 may land slightly off 55 as a Double, but roundToInt still yields 55, so the
                // label shows 55%.
                Text(
                    "${(readSettings(state).confidenceThreshold * 100).roundToInt()}%",
                    color = White70,
                    fontFamily = FontFamily.Monospace
                )
            }
            // The stored threshold is a Double but Slider takes Float, so it is converted here and
            // converted back on change.
            // With 8 steps over 0.50..0.95 there are 10 stops 0.05 apart: 0.50, 0.55, up to 0.95.
            Slider(
                value = readSettings(state).confidenceThreshold.toFloat(),
                onValueChange = { writeSettings(state, readSettings(state).copy(confidenceThreshold = it.toDouble())) },
                valueRange = 0.50f..0.95f,
                steps = 8
            )
            Text(
                "Lower values auto-check-in more easily. Higher values require stronger signals. Default: 70%.",
                color = White70,
                fontSize = 12.sp
            )
        }
    }
}
