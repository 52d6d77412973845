package com.telmelix.imok

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

/**
 * The root of the app: holds its state (settings, user id, contacts, history, connection) and
 * shows the screen of [Screen] that is current.
 */
@Composable
fun ImOkApp() {
    val context = LocalContext.current
    val loaded = remember { SettingsStore.load(context) }
    val settings = remember { mutableStateOf(loaded.settings) }
    val lastCheckIn = remember { mutableLongStateOf(loaded.lastCheckIn) }
    val completedOnboarding = remember { mutableStateOf(loaded.completedOnboarding) }
    val userId = remember { ImOkBackend.getOrCreateUserId(context) }
    val contacts = remember {
        ContactStore.load(context)
            .map { Contact(name = it.name, email = it.email, imokUserToken = it.imokUserToken) }
            .toMutableStateList()
    }
    val history = remember { mutableStateListOf<HistoryItem>() }
    val connectedToServer = remember { mutableStateOf(true) }
    val wellnessReport = remember { mutableStateOf<WellnessReport?>(null) }
    val emergencyAlerts = remember { mutableStateOf(EmergencyAlertStore.active(context)) }
    val selectedContact = remember { mutableStateOf<Contact?>(null) }
    val linkedChurchName = remember { mutableStateOf(prefs(context).getString(CHURCH, null)) }
    val screen = remember { mutableStateOf(Screen.Splash) }

    // Every change reaches the store, so the worker's flat keys follow what the screens set.
    LaunchedEffect(settings.value, lastCheckIn.longValue, completedOnboarding.value) {
        SettingsStore.save(context, settings.value, lastCheckIn.longValue, completedOnboarding.value)
    }
    // A new schedule replaces the enqueued monitor.
    val s = settings.value
    LaunchedEffect(s.checkInMode, s.checkInHour, s.checkInMinute, s.intervalMs, s.graceMs) {
        if (completedOnboarding.value) CheckInScheduler.schedule(context)
    }
    LaunchedEffect(contacts.toList()) {
        ContactStore.save(context, contacts.map { ContactLite(it.name, it.imokUserToken, it.email) })
    }
    LaunchedEffect(linkedChurchName.value) {
        prefs(context).edit().putString(CHURCH, linkedChurchName.value).apply()
    }
    // Pushes that came while the app was closed first, then those that come while it runs.
    LaunchedEffect(Unit) {
        PendingInbox.drain(context).forEach {
            ImOkAppEvents.applyEvent(history, context, wellnessReport, emergencyAlerts, it)
        }
        ImOkAppEvents.events.collect(InboundEventCollector(history, context, wellnessReport, emergencyAlerts))
    }

    // A linked loved one becomes a contact once.
    val onServerPaired: (String?, String?) -> Unit = { name, contactUserId ->
        if (contactUserId != null && contacts.none { it.imokUserToken == contactUserId }) {
            contacts.add(Contact(name = name ?: "Loved One", imokUserToken = contactUserId))
        }
    }
    val navigate: (Screen) -> Unit = { screen.value = it }
    val toMain = { screen.value = Screen.Main }
    // The subscription check stays in force: without it the app goes no further than the paywall.
    val afterOnboarding = { if (hasActiveSubscriptionCached(context)) Screen.Main else Screen.Paywall }

    MaterialTheme(colorScheme = darkColorScheme()) {
        // White content by default: screens that set no text colour (Medical Info) stay readable on black.
        Surface(Modifier.fillMaxSize(), color = Color.Black, contentColor = Color.White) {
            when (screen.value) {
                Screen.Splash -> SplashScreen {
                    screen.value = if (completedOnboarding.value) afterOnboarding() else Screen.Onboarding
                }
                Screen.Onboarding -> OnboardingScreen(settings, userId, onServerPaired) {
                    completedOnboarding.value = true
                    CheckInScheduler.schedule(context)
                    screen.value = afterOnboarding()
                }
                Screen.Paywall -> PaywallScreen(onSubscribed = toMain)
                Screen.Main -> MainScreen(
                    userId, settings, lastCheckIn, contacts, history, connectedToServer, emergencyAlerts, navigate,
                )
                Screen.Settings -> SettingsScreen(settings, linkedChurchName.value, navigate, onBack = toMain)
                Screen.LovedOnes -> LovedOnesScreen(
                    userId, contacts, wellnessReport, connectedToServer, linkedChurchName.value, selectedContact,
                    navigate, onBack = toMain,
                )
                Screen.ContactDetail -> ContactDetailScreen(selectedContact, contacts) { screen.value = Screen.LovedOnes }
                Screen.Church -> ChurchScreen(linkedChurchName) { screen.value = Screen.LovedOnes }
                Screen.Confidence -> ConfidenceScreen(settings, onBack = toMain)
                Screen.Badges -> BadgesScreen(settings, onBack = toMain)
                Screen.Moment -> MomentScreen(onBack = toMain)
                Screen.Pair -> PairScreen(userId, settings.value.userName, onServerPaired, onBack = toMain)
                Screen.MedicalInfo -> MedicalInfoScreen { screen.value = Screen.Settings }
            }
        }
    }
}

private const val CHURCH = "linkedChurchName"

private fun prefs(context: Context) = context.getSharedPreferences("imok", Context.MODE_PRIVATE)

/** The logo while the start screen is worked out. */
@Composable
private fun SplashScreen(onDone: () -> Unit) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Image(painterResource(R.drawable.imok_logo), contentDescription = null, modifier = Modifier.size(96.dp))
    }
    LaunchedEffect(Unit) { onDone() }
}
