/*
 * Wraps the church link row in a section card titled COMMUNITY, for use as a lazy list item.
 */
package com.telmelix.imok

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.CommunitySection(linkedChurchName: String, onChurch: () -> Unit) {
    SectionCard("COMMUNITY") { ChurchLinkRow(linkedChurchName, onChurch) }
}
