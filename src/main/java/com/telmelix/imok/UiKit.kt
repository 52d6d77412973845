package com.telmelix.imok

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// The shared kit of the screens: colours, cards, rows and buttons.

internal val Dark = Color(0xFF2A2A3C)
internal val AlertRed = Color(0xFFFF3B30)

/** A list item drawn from an object that holds its own state. */
interface ItemContent {
    // Declared as an extension on LazyItemScope, so an implementation can only be called inside a
    // lazy list item and can use that scope's item modifiers; the implementing object's own fields
    // carry whatever the row needs.
    @Composable
    fun LazyItemScope.Content()
}

/** A rounded card with an optional small header above its rows. */
@Composable
fun SectionCard(title: String? = null, content: @Composable ColumnScope.() -> Unit) {
    // White at 5 % alpha lets the screen background show through, so the card reads as a lighter
    // panel; the vertical padding spaces cards that are stacked one after another.
    Surface(
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
        shape = RoundedCornerShape(14.dp),
        color = Color.White.copy(alpha = 0.05f),
    ) {
        // spacedBy(8.dp) puts the gap between the header and each child, so the rows passed in
        // need no spacers of their own.
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // With a null title the column starts directly with the content and leaves no empty
            // header line.
            if (title != null) Text(title, color = White50, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            content()
        }
    }
}

/**
 * The whole row is the touch target; clickable comes before padding, so the padded area also
 * responds to taps.
 */
@Composable
fun ActionRow(icon: ImageVector, title: String, subtitle: String?, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is decorative only; the title text carries the meaning for accessibility.
        Icon(icon, contentDescription = null, tint = Gold, modifier = Modifier.size(22.dp))
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the texts all width left after the icon, so long titles wrap instead of
        // pushing the row wider.
        Column(Modifier.weight(1f)) {
            Text(title, color = Color.White)
            // A null or empty subtitle drops the second line entirely rather than leaving a blank
            // gap.
            if (!subtitle.isNullOrEmpty()) Text(subtitle, color = White50, fontSize = 12.sp)
        }
    }
}

/**
 * Only the Switch reacts to touch; the row itself is not clickable, so tapping the label does
 * nothing.
 */
@Composable
fun SwitchRow(label: String, checked: Boolean, icon: ImageVector? = null, onCheckedChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        if (icon != null) {
            Icon(icon, contentDescription = null, tint = Gold, modifier = Modifier.size(22.dp))
            Spacer(Modifier.width(12.dp))
        }
        // weight(1f) on the label pushes the switch to the end edge whether or not an icon is
        // shown.
        Text(label, color = Color.White, modifier = Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = onCheckedChange, colors = goldSwitchColors())
    }
}

@Composable
fun ValueRow(label: String, value: String) {
    // SpaceBetween places the label at the start and the value at the end; the monospace value
    // keeps digits in stacked rows lined up.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, color = Color.White)
        Text(value, color = White70, fontFamily = FontFamily.Monospace)
    }
}

/** One choice of a group: the selected row shows a filled radio button. */
@Composable
fun ToggleRow(label: String, selected: Boolean, onClick: () -> Unit) {
    // A tap on the row or on the radio button calls the same onClick; selection only changes once
    // the caller passes a new selected value.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RadioButton(selected = selected, onClick = onClick, colors = RadioButtonDefaults.colors(selectedColor = Gold))
        Text(label, color = Color.White)
    }
}

/** A confidence signal: what it is, what it weighs, and its switch. */
@Composable
fun SignalRow(
    icon: ImageVector,
    title: String,
    subtitle: String,
    weight: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        // The icon turns from White50 to Gold as the signal is switched on, so the state shows
        // even without reading the switch.
        Icon(icon, contentDescription = null, tint = if (checked) Gold else White50, modifier = Modifier.size(22.dp))
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(title, color = Color.White)
            // Subtitle and weight are joined into one line with a middle dot between them, for
            // example "a" and "b" become "a · b".
            Text("$subtitle · $weight", color = White50, fontSize = 12.sp)
        }
        Switch(checked = checked, onCheckedChange = onCheckedChange, colors = goldSwitchColors())
    }
}

/**
 * Used by SwitchRow and SignalRow so every switch looks the same: a black thumb on a Gold track
 * when on, a White70 thumb on the Dark track when off.
 */
@Composable
internal fun goldSwitchColors() = SwitchDefaults.colors(
    checkedThumbColor = Color.Black, checkedTrackColor = Gold,
    uncheckedThumbColor = White70, uncheckedTrackColor = Dark,
)

@Composable
fun PrimaryTextButton(text: String, enabled: Boolean = true, icon: ImageVector? = null, onClick: () -> Unit) {
    // When enabled is false the button is drawn with the Dark container and White50 content, and
    // Compose ignores taps on it.
    Button(
        onClick = onClick,
        enabled = enabled,
        modifier = Modifier.fillMaxWidth(),
        colors = ButtonDefaults.buttonColors(
            containerColor = Gold, contentColor = Color.Black,
            disabledContainerColor = Dark, disabledContentColor = White50,
        ),
    ) {
        // The 8 dp spacer appears only together with an icon, so a text-only button has no leading
        // gap.
        if (icon != null) {
            Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(8.dp))
        }
        Text(text, fontWeight = FontWeight.Bold)
    }
}

/**
 * Always enabled and always with an icon; everything else comes from PrimaryTextButton.
 */
@Composable
fun PrimaryButton(text: String, icon: ImageVector, onClick: () -> Unit) =
    PrimaryTextButton(text = text, icon = icon, onClick = onClick)

@Composable
fun OutlinedGoldButton(text: String, icon: ImageVector, onClick: () -> Unit) {
    // The outlined style draws the Gold border, icon and text over a transparent container.
    OutlinedButton(onClick = onClick, modifier = Modifier.fillMaxWidth(), border = BorderStroke(1.dp, Gold)) {
        Icon(icon, contentDescription = null, tint = Gold, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        Text(text, color = Gold, fontWeight = FontWeight.Bold)
    }
}

/** A four-digit code shown one boxed digit at a time. */
@Composable
fun DigitCode(code: String) {
    // One box is drawn per character of code, so the box count follows the string's length and an
    // empty code draws an empty row.
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        code.forEach { digit ->
            Box(
                Modifier.size(52.dp).border(1.dp, Gold, RoundedCornerShape(10.dp)),
                contentAlignment = Alignment.Center,
            ) { Text(digit.toString(), color = Color.White, fontSize = 30.sp, fontWeight = FontWeight.Bold) }
        }
    }
}

/** Entry for a four-digit code: the typed digits fill four boxes. */
@Composable
fun DigitCodeInput(value: String, onValueChange: (String) -> Unit) {
    // Text reaches onValueChange exactly as typed; any limit on length or characters is left to
    // the caller.
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
        singleLine = true,
        decorationBox = {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Always four boxes: box i shows the i-th character and gets a Gold border once it
                // is filled. With value "12", boxes 0 and 1 show 1 and 2 in Gold, boxes 2 and 3
                // stay empty with White50 borders; characters past the fourth are not drawn.
                repeat(4) { i ->
                    Box(
                        Modifier.size(52.dp).border(1.dp, if (i < value.length) Gold else White50, RoundedCornerShape(10.dp)),
                        contentAlignment = Alignment.Center,
                    ) {
                        // getOrNull returns null past the end of the text, which turns into an
                        // empty label.
                        Text(value.getOrNull(i)?.toString() ?: "", color = Color.White, fontSize = 30.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
        },
    )
}

/**
 * The I'm OK button: [sizeDp] across, gently pulsing by [pulsePercent] percent. In low-power mode
 * the static image is drawn and nothing animates.
 */
@Composable
fun ImOkAnimatedButton(sizeDp: Int, pulsePercent: Int, onPress: () -> Unit, lowPower: Boolean = false) {
    // In low-power mode the transition is never created and scale stays at 1. Otherwise it runs
    // from 1 to 1 + pulsePercent/100 over 1200 ms and back; with pulsePercent 5 the image swings
    // between 1.0 and 1.05 of its size.
    val scale = if (lowPower) 1f else rememberInfiniteTransition(label = "imok").animateFloat(
        initialValue = 1f,
        targetValue = 1f + pulsePercent / 100f,
        animationSpec = infiniteRepeatable(tween(1200), RepeatMode.Reverse),
        label = "pulse",
    ).value
    // scale only changes drawing, so the layout size stays sizeDp and the pulse does not move
    // neighbouring content.
    Image(
        painter = painterResource(if (lowPower) R.drawable.imok_button_static else R.drawable.imok_button),
        contentDescription = "I'm OK",
        modifier = Modifier.size(sizeDp.dp).scale(scale).clickable(onClick = onPress),
    )
}

/**
 * Colours for outlined text fields on the dark background: white text, with Gold marking the
 * focused border, label and cursor.
 */
@Composable
fun darkTextFieldColors(): TextFieldColors = OutlinedTextFieldDefaults.colors(
    focusedTextColor = Color.White, unfocusedTextColor = Color.White,
    focusedBorderColor = Gold, unfocusedBorderColor = White50,
    focusedLabelColor = Gold, unfocusedLabelColor = White50, cursorColor = Gold,
)
