package com.telmelix.imok

import android.content.Context
import android.text.format.DateUtils
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Where an onboarded, subscribed user lands: the I'm OK button, the SOS slider, emergency alerts,
 * the admin broadcast, the connection state, voice/video check-ins and the history.
 */
@Composable
fun MainScreen(
    userId: String,
    settings: MutableState<AppSettings>,
    lastCheckIn: MutableLongState,
    contacts: SnapshotStateList<Contact>,
    history: SnapshotStateList<HistoryItem>,
    connectedToServer: MutableState<Boolean>,
    emergencyAlerts: MutableState<List<EmergencyAlertStore.Stored>>,
    onNavigate: (Screen) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val sending = remember { mutableStateOf(false) }
    // Null until the first check-in of this visit; then whether it reached the backend.
    val checkInSent = remember { mutableStateOf<Boolean?>(null) }
    val alerting = remember { mutableStateOf(false) }
    val broadcast = remember { mutableStateOf<BroadcastMsg?>(null) }
    val showChooser = remember { mutableStateOf(false) }
    val mediaType = remember { mutableStateOf<String?>(null) }
    // Remembered without keys, so it is built once. It holds the state objects rather than their
    // values, so every tap reads the current settings and connection flag.
    val checkIn = remember {
        MainCheckInAction(context, scope, userId, settings, lastCheckIn, history, connectedToServer, sending, checkInSent)
    }

    // The watchdog runs only while Main is shown.
    DisposableEffect(Unit) {
        // The callback only mirrors reachability into connectedToServer. The offline banner and
        // the check-in result both read that flag.
        val watchdog = NetworkWatchdog(context) { connectedToServer.value = it }
        watchdog.start()
        // DisposableEffect calls this result when Main leaves the composition.
        WatchdogDisposable(watchdog)
    }
    // An admin notice is looked for each time Main opens; a seen one never comes back.
    LaunchedEffect(Unit) { broadcast.value = BroadcastApi.fetchUnseen(context) }

    LazyColumn(
        Modifier.fillMaxSize().padding(horizontal = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        item { Column { MainNavRow(onNavigate) } }
        // Shown whenever the flag is false, including right after a check-in that could not reach
        // the backend.
        if (!connectedToServer.value) item { OfflineBanner() }
        // Lazy list keys must be unique, so two stored alerts with the same id would make the list
        // throw.
        emergencyAlerts.value.forEach { alert ->
            item(key = alert.id) { EmergencyAlertCard(context, scope, alert, emergencyAlerts) }
        }
        // After dismissal the card is no longer shown in this visit, because
        // BroadcastDismissAction is handed the broadcast state.
        broadcast.value?.let { msg ->
            item {
                SectionCard(msg.title) {
                    Text(msg.body, color = Color.White)
                    TextButton(
                        onClick = BroadcastDismissAction(context, msg, broadcast),
                        content = SharedComposables.closeLabel,
                    )
                }
            }
        }
        item {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Spacer(Modifier.height(12.dp))
                ImOkAnimatedButton(180, 4, checkIn, lowPower = settings.value.lowPower)
                Spacer(Modifier.height(8.dp))
                // Zero means no check-in has been recorded yet, so no time is shown.
                if (lastCheckIn.longValue > 0) {
                    Text(
                        stringResource(R.string.checked_in_at) + " " +
                            DateUtils.formatDateTime(context, lastCheckIn.longValue, DateUtils.FORMAT_SHOW_TIME),
                        color = White70,
                    )
                }
                // Sits under the button so the outcome of the tap appears beside it.
                CheckInStatus(sending.value, checkInSent.value, checkIn)
            }
        }
        item {
            OutlinedButton(onClick = { showChooser.value = true }, modifier = Modifier.padding(vertical = 8.dp)) {
                Icon(Icons.Default.Mic, null, tint = Gold, modifier = Modifier.size(18.dp))
                Spacer(Modifier.width(6.dp))
                SharedComposables.voiceLabel(this)
                Spacer(Modifier.width(16.dp))
                Icon(Icons.Default.Videocam, null, tint = Gold, modifier = Modifier.size(18.dp))
                Spacer(Modifier.width(6.dp))
                SharedComposables.videoLabel(this)
            }
        }
        item { SosSlider(context, scope, userId, contacts, settings, connectedToServer, alerting) }
        item(content = SharedComposables.historyHeaderItem)
        // An empty history shows a single placeholder row instead of the header with nothing under
        // it.
        if (history.isEmpty()) {
            item { Text(stringResource(R.string.no_activity_yet), color = White50, modifier = Modifier.padding(vertical = 12.dp)) }
        } else {
            // Sorted copy on each recomposition, newest first. The sort is stable, so entries with
            // equal timestamps keep their list order.
            HistoryListContent(history.sortedByDescending { it.timestamp })(this)
        }
    }

    // Choosing a kind closes the chooser and opens its dialog in the same step, so the two are
    // never shown together.
    if (showChooser.value) {
        MediaCheckInChooser(
            onVoice = { showChooser.value = false; mediaType.value = "voice" },
            onVideo = { showChooser.value = false; mediaType.value = "video" },
            onDismiss = { showChooser.value = false },
        )
    }
    // Only "voice" and "video" open a dialog; null shows nothing. Each dialog clears mediaType
    // when it closes.
    when (mediaType.value) {
        "voice" -> VoiceCheckInDialog(settings.value.userName) { mediaType.value = null }
        "video" -> VideoCheckInDialog(settings.value.userName) { mediaType.value = null }
    }
}

/**
 * The I'm OK tap: the time is kept and the check-in enters the history at once (the person is OK
 * even if the backend is down, so the scheduler must not count it as missed), then manualCheckIn
 * sends it with this time as the last manual check-in; the status follows its result.
 */
internal class MainCheckInAction(
    private val context: Context,
    private val scope: CoroutineScope,
    private val userId: String,
    private val settings: MutableState<AppSettings>,
    private val lastCheckIn: MutableLongState,
    private val history: SnapshotStateList<HistoryItem>,
    private val connectedToServer: MutableState<Boolean>,
    private val sending: MutableState<Boolean>,
    private val checkInSent: MutableState<Boolean?>,
) : () -> Unit {
    override fun invoke() {
        // A second tap while one is on its way would only send the same check-in twice.
        if (sending.value) return
        // One timestamp serves both the last check-in and the history entry, so the two always
        // agree.
        val now = System.currentTimeMillis()
        lastCheckIn.longValue = now
        // A blank user name shows as "You". Index 0 keeps the newest entry first without
        // re-sorting the list.
        history.add(0, HistoryItem(name = settings.value.userName.ifBlank { "You" }, timestamp = now, isSelf = true))
        // Set before the coroutine starts, so a tap in the same frame is already turned away by
        // the guard above.
        sending.value = true
        scope.launch {
            manualCheckIn(context, userId, settings, lastCheckIn, connectedToServer)
            // Success is read from the connection flag as manualCheckIn leaves it.
            checkInSent.value = connectedToServer.value
            // Cleared only after the result is stored, so the status goes straight from sending to
            // sent or retry without showing the previous outcome.
            sending.value = false
        }
    }
}

/** Sending / sent slide in as panels; a failed check-in offers the retry. */
@Composable
private fun CheckInStatus(sending: Boolean, sent: Boolean?, retry: () -> Unit) {
    // A fixed height keeps the sliding panels and the retry button from moving the rows below.
    Box(Modifier.height(40.dp), contentAlignment = Alignment.Center) {
        AnimatedVisibility(
            visible = sending,
            enter = slideInVertically(initialOffsetY = SendingEnterOffset) + fadeIn(),
            exit = slideOutVertically(targetOffsetY = SendingExitOffset) + fadeOut(),
            content = SharedComposables.sendingLabel,
        )
        // Waits for sending to end, so sending and sent never show at once.
        AnimatedVisibility(
            visible = !sending && sent == true,
            enter = slideInVertically(initialOffsetY = SentEnterOffset) + fadeIn(),
            exit = slideOutVertically(targetOffsetY = SentExitOffset) + fadeOut(),
            content = SharedComposables.sentLabel,
        )
        // When sent is still null (no check-in this visit), none of the three states is shown.
        if (!sending && sent == false) TextButton(onClick = retry, content = SharedComposables.tapToRetryLabel)
    }
}

/** The way to the other screens: small gold text buttons that wrap on narrow screens. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun MainNavRow(onNavigate: (Screen) -> Unit) {
    Text(
        "I'm OK", color = Gold, fontSize = 22.sp, fontWeight = FontWeight.Bold,
        modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
    )
    FlowRow(Modifier.fillMaxWidth()) {
        NavButton(R.string.loved_ones) { onNavigate(Screen.LovedOnes) }
        NavButton(R.string.confidence) { onNavigate(Screen.Confidence) }
        NavButton(R.string.badges) { onNavigate(Screen.Badges) }
        NavButton(R.string.moment) { onNavigate(Screen.Moment) }
        TextButton(onClick = { onNavigate(Screen.Pair) }, content = SharedComposables.linkUpWithLovedOneLabel)
        TextButton(onClick = { onNavigate(Screen.Settings) }, content = SharedComposables.settingsLabel)
    }
}

@Composable
private fun NavButton(label: Int, onClick: () -> Unit) {
    TextButton(onClick = onClick) { Text(stringResource(label), color = Gold) }
}

@Composable
private fun OfflineBanner() {
    Row(
        Modifier.fillMaxWidth().padding(vertical = 6.dp).clip(RoundedCornerShape(10.dp))
            .background(AlertRed.copy(alpha = 0.2f)).padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Default.CloudOff, null, tint = AlertRed, modifier = Modifier.size(20.dp))
        Spacer(Modifier.width(10.dp))
        Text("Offline — can't reach the I'm OK server", color = Color.White, fontSize = 14.sp)
    }
}

/** An active emergency alert with its two answers; answering removes it from the store and the list. */
@Composable
private fun EmergencyAlertCard(
    context: Context,
    scope: CoroutineScope,
    alert: EmergencyAlertStore.Stored,
    emergencyAlerts: MutableState<List<EmergencyAlertStore.Stored>>,
) {
    // An alert without an event name gets a generic title. Kotlin's uppercase() ignores the device
    // locale.
    SectionCard(alert.event.ifBlank { "Emergency Alert" }.uppercase()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.Warning, null, tint = AlertRed, modifier = Modifier.size(22.dp))
            Spacer(Modifier.width(10.dp))
            Text(alert.headline, color = Color.White)
        }
        // The severity line is left out when the field is blank.
        if (alert.severity.isNotBlank()) Text(alert.severity, color = White50, fontSize = 12.sp)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(
                onClick = {
                    scope.launch {
                        // The list is reloaded from the store, not edited in place, so the cards
                        // always match what the store keeps.
                        RespondOkAction(context, alert)()
                        emergencyAlerts.value = EmergencyAlertStore.active(context)
                    }
                },
                colors = ButtonDefaults.buttonColors(containerColor = SuccessGreen),
            ) { Text("I'm OK", color = Color.White) }
            Button(
                onClick = {
                    scope.launch {
                        RespondNotOkAction(context, alert)()
                        emergencyAlerts.value = EmergencyAlertStore.active(context)
                    }
                },
                colors = ButtonDefaults.buttonColors(containerColor = AlertRed),
            ) { Text("Not OK", color = Color.White) }
        }
    }
}

/**
 * Slide the thumb past 85 % of the track to send the SOS with the last known location; the thumb
 * stays at the end while the alert goes out, then comes back.
 */
@Composable
private fun SosSlider(
    context: Context,
    scope: CoroutineScope,
    userId: String,
    contacts: SnapshotStateList<Contact>,
    settings: MutableState<AppSettings>,
    connectedToServer: MutableState<Boolean>,
    alerting: MutableState<Boolean>,
) {
    // The thumb's offset in pixels, from 0 at the left edge up to maxOffset.
    val offsetX = remember { mutableFloatStateOf(0f) }
    val thumb = 56.dp
    BoxWithConstraints(
        Modifier.fillMaxWidth().padding(vertical = 12.dp).height(thumb).clip(RoundedCornerShape(28.dp))
            .background(AlertRed.copy(alpha = 0.18f)),
        contentAlignment = Alignment.CenterStart,
    ) {
        // Travel in pixels is the track width less one thumb. For example, a 328 dp track at
        // density 3 gives (328 − 56) × 3 = 816 px.
        val maxOffset = with(LocalDensity.current) { (maxWidth - thumb).toPx() }
        // Keyed on maxOffset, so a width change rebuilds the trigger. The pointerInput key below
        // likewise restarts the gesture handlers with the new bound.
        val trigger = remember(maxOffset) {
            SosTriggerAction(context, scope, userId, contacts, settings, connectedToServer, alerting, offsetX)
        }
        Text(
            if (alerting.value) stringResource(R.string.alerting_contacts) else "Slide for SOS  ›››",
            color = White70,
            modifier = Modifier.align(Alignment.Center),
        )
        Box(
            Modifier.offset { IntOffset(offsetX.floatValue.roundToInt(), 0) }
                .size(thumb).clip(CircleShape).background(AlertRed)
                .semantics { contentDescription = "SOS" }
                .pointerInput(maxOffset) {
                    detectHorizontalDragGestures(
                        onDragEnd = SlideReleaseAction(maxOffset, trigger, offsetX),
                        onHorizontalDrag = SlideDragAction(maxOffset, offsetX),
                    )
                },
            contentAlignment = Alignment.Center,
        ) { Text("SOS", color = Color.White, fontWeight = FontWeight.Bold) }
    }
}

internal class SosTriggerAction(
    private val context: Context,
    private val scope: CoroutineScope,
    private val userId: String,
    private val contacts: SnapshotStateList<Contact>,
    private val settings: MutableState<AppSettings>,
    private val connectedToServer: MutableState<Boolean>,
    private val alerting: MutableState<Boolean>,
    private val offsetX: MutableFloatState,
) : () -> Unit {
    override fun invoke() {
        // Raised before the send starts, so the label switches to the alerting text at once.
        alerting.value = true
        scope.launch {
            sendAlertWithLocation(context, userId, contacts, settings, connectedToServer)
            // The thumb returns only after sendAlertWithLocation finishes, whatever the result.
            alerting.value = false
            SlideResetAction(offsetX)()
        }
    }
}

/** One history entry: who, when, and how (an alert, a wellness poll or a check-in). */
@Composable
internal fun HistoryRow(item: HistoryItem) {
    val context = LocalContext.current
    // An alert wins over a wellness poll. Anything else counts as a check-in.
    val (icon, tint) = when {
        item.isAlert -> Icons.Default.Warning to AlertRed
        item.isWellnessPoll -> Icons.Default.Favorite to Gold
        else -> Icons.Default.CheckCircle to SuccessGreen
    }
    // Time, then the source unless it is "manual", then the confidence as a percent (0.873 gives
    // "87%"). Missing parts are dropped, so a manual entry without a score shows only the time.
    val detail = listOfNotNull(
        DateUtils.formatDateTime(context, item.timestamp, DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_ABBREV_MONTH),
        item.source.takeIf { it != "manual" },
        item.confidenceScore?.let { "${(it * 100).roundToInt()}%" },
    ).joinToString(" · ")
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, null, tint = tint, modifier = Modifier.size(20.dp))
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(item.name, color = Color.White)
            Text(detail, color = White50, fontSize = 12.sp)
        }
    }
}
