/*
 * Renders the notifications card inside a lazy list item, with one switch each for notification
 * sound, daily mindfulness games and wellness checks, each bound to a boolean in AppSettings.
 */
package com.telmelix.imok

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun LazyItemScope.NotificationsSection(settings: MutableState<AppSettings>) {
    SectionCard("NOTIFICATIONS") {
        // Each row writes a new AppSettings copy back into the shared MutableState, so every
        // reader of settings sees the change.
        SwitchRow("Notification Sound", settings.value.notificationSound) { v ->
            settings.value = settings.value.copy(notificationSound = v)
        }
        SwitchRow("Daily Mindfulness Games", settings.value.dailyGames) { v ->
            settings.value = settings.value.copy(dailyGames = v)
        }
        SwitchRow("Allow Wellness Checks", settings.value.allowWellnessChecks) { v ->
            settings.value = settings.value.copy(allowWellnessChecks = v)
        }
    }
}
