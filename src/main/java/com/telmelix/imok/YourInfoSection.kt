/*
 * Wraps the name, email and phone fields in a section card titled YOUR INFO, for use as a lazy
 * list item.
 */
package com.telmelix.imok

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun LazyItemScope.YourInfoSection(settings: MutableState<AppSettings>) {
    SectionCard("YOUR INFO") { IdentityFields(settings) }
}
