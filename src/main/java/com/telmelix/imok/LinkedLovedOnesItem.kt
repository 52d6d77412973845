/*
 * Renders the linked-loved-ones section with one row per contact, plus an inline wellness card
 * under the contact the current report matches, and a church row when a church name is linked.
 * Media sets are read from the caller-owned friendMedia map by user token. Play requests are
 * written into the caller-owned playing state.
 */
package com.telmelix.imok

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Business
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

class LinkedLovedOnesItem(
    private val contacts: List<Contact>,
    private val linkedChurchName: String?,
    private val onChurch: () -> Unit,
    private val onWellnessCheck: (Contact) -> Unit,
    private val onOpenDetail: (Contact) -> Unit,
    private val playing: MutableState<Triple<String, String, String>?>,
    private val wellnessReport: WellnessReport?,
    private val onDismissWellness: () -> Unit,
    private val friendMedia: MutableState<Map<String, Set<String>>>
) : ItemContent {
    @Composable
    override fun LazyItemScope.Content() {
        SectionCard("LINKED LOVED ONES") {
            // The placeholder text shows only when there are no contacts and also no church,
            // because either one gives the section content.
            val empty = contacts.isEmpty() && linkedChurchName == null
            if (empty) {
                Text(
                    text = stringResource(R.string.no_linked_loved_ones),
                    color = White50,
                    modifier = Modifier.padding(vertical = 8.dp)
                )
            }

            contacts.forEachIndexed { index, contact ->
                val tok = contact.imokUserToken
                // A contact without a token gets no media. A token missing from the map also
                // yields an empty set.
                val media = if (tok == null) emptySet()
                            else friendMedia.value[tok].orEmpty()
                // The lambda is keyed on the contact and the state holder, so it is rebuilt only
                // when either changes. For a contact with no token, playing does nothing.
                val onPlay = remember(contact, playing) {
                    { type: String ->
                        contact.imokUserToken?.let {
                            playing.value = Triple(contact.name, it, type)
                        } ?: Unit
                    }
                }

                LovedOneRow(
                    contact = contact,
                    onWellnessCheck = onWellnessCheck,
                    onOpenDetail = onOpenDetail,
                    media = media,
                    onPlay = onPlay
                )

                // The card appears under each contact whose token equals the report's
                // contactUserId. With no report, no card is drawn.
                wellnessReport?.takeIf { it.contactUserId == contact.imokUserToken }?.let {
                    WellnessCard(
                        report = it,
                        onDismiss = onDismissWellness,
                        modifier = Modifier.padding(
                            top = 4.dp,
                            bottom = 8.dp
                        )
                    )
                }

                // Dividers go only between contacts. With three contacts, indexes 0 and 1 get one
                // and index 2 does not.
                if (index < contacts.lastIndex) {
                    Divider(
                        color = Dark
                    )
                }
            }

            linkedChurchName?.let {
                // This separates the church row from the last contact, which has no divider of its
                // own.
                if (contacts.isNotEmpty()) {
                    Divider(
                        color = Dark
                    )
                }
                ActionRow(
                    icon = Icons.Default.Business,
                    title = it,
                    subtitle = "KingdomConnect",
                    onClick = onChurch
                )
            }
        }
    }
}
