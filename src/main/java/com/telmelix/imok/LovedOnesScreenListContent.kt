/*
 * Adds exactly two lazy-list items in a fixed order: the linked contacts section, then the invite
 * and pair buttons. The class keeps no state of its own; every callback and state holder from the
 * constructor is handed straight through.
 */
package com.telmelix.imok

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

// Renders the two items of the loved-ones scroll list: the contacts
// section and the invite/pair buttons.
internal class LovedOnesScreenListContent(
    private val contacts: List<Contact>,
    private val linkedChurchName: String?,
    private val onChurch: () -> Unit,
    private val onWellnessCheck: (Contact) -> Unit,
    private val onOpenDetail: (Contact) -> Unit,
    private val playing: MutableState<Triple<String, String, String>?>,
    private val wellnessReport: WellnessReport?,
    private val onDismissWellness: () -> Unit,
    private val friendMedia: MutableState<Map<String, Set<String>>>,
    private val onInvite: () -> Unit,
    private val onPair: () -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(lazyListScope: LazyListScope) {
        // The contacts section gets the contact list, wellness report, playback and media state,
        // and its Content runs with that object as receiver.
        lazyListScope.item {
            with(LinkedLovedOnesItem(contacts, linkedChurchName, onChurch, onWellnessCheck, onOpenDetail, playing, wellnessReport, onDismissWellness, friendMedia)) { Content() }
        }
        // The church name and onChurch go to both items.
        lazyListScope.item {
            with(ActionsItem(onInvite, onPair, linkedChurchName, onChurch)) { Content() }
        }
    }
}
