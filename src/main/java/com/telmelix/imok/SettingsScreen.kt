package com.telmelix.imok

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import java.util.Locale

/**
 * The user's settings, one card per section. Every section edits [settings] itself; ImOkApp saves
 * each change and reschedules the check-in worker when the schedule changes.
 */
@Composable
fun SettingsScreen(
    settings: MutableState<AppSettings>,
    linkedChurchName: String?,
    onNavigate: (Screen) -> Unit,
    onBack: () -> Unit,
) {
    // Keying remember on settings keeps each item object across recompositions. A new one is built
    // only when a different state object is passed in.
    val checkIn = remember(settings) { SettingsCheckInItem(settings) }
    val safety = remember(settings) { SettingsSafetyItem(settings) }
    val lowPower = remember(settings) { SettingsLowPowerItem(settings) }
    val watch = remember(settings) { SettingsWatchItem(settings) }
    LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // backIcon is the shared singleton, so this slot receives the same lambda instance
                // on every recomposition.
                IconButton(onClick = onBack, content = SharedComposables.backIcon)
                SharedComposables.settingsHeader()
            }
        }
        // The items are shown in the order they are listed here.
        item { YourInfoSection(settings) }
        // this is the item's LazyItemScope, handed to the remembered item object to draw with.
        item { checkIn(this) }
        item { safety(this) }
        item { NotificationsSection(settings) }
        item { SilentModeSection(settings) }
        item { SuspendSection(settings) }
        item { lowPower(this) }
        item { watch(this) }
        item { MedicalSection { onNavigate(Screen.MedicalInfo) } }
        // A missing church name reaches the section as an empty string, never null.
        item { CommunitySection(linkedChurchName ?: "") { onNavigate(Screen.Church) } }
        item { SubscriptionManagementCard() }
    }
}

/** The schedule card's body: the mode choice and the values of the chosen mode. */
@Composable
internal fun ColumnScope.CheckInScheduleContent(settings: MutableState<AppSettings>) = CheckInModeRows(settings)

/** A time of day on the 12-hour clock, e.g. 9, 0 → "9:00 AM" and 0, 5 → "12:05 AM". */
internal fun formatTime(hour: Int, minute: Int): String =
    String.format(Locale.US, "%d:%02d %s", (hour + 11) % 12 + 1, minute, if (hour < 12) "AM" else "PM")

// The labels of the identity fields (IdentityFields).
internal val nameLabel: @Composable () -> Unit = { Text(stringResource(R.string.your_name)) }
internal val emailLabel: @Composable () -> Unit = { Text(stringResource(R.string.email_address)) }
internal val phoneLabel: @Composable () -> Unit = { Text(stringResource(R.string.phone_number)) }
