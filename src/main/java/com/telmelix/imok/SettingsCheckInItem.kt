/*
 * Renders the check-in schedule section by wrapping CheckInScheduleContent in a titled SectionCard
 * and passing it the shared settings state.
 */
package com.telmelix.imok

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class SettingsCheckInItem(private val settings: MutableState<AppSettings>) {
    @Composable
    operator fun invoke(item: LazyItemScope) = SectionCard(title = "CHECK-IN SCHEDULE") { CheckInScheduleContent(settings = settings) }
}
