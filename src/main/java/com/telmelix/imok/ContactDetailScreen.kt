/*
 * Shows the selected loved one and deletes them after a confirmation. A contact with a token is a
 * linked user: only they get the low-confidence alarm editor, whose values are loaded from and
 * written to LowConfAlarmStore under that token, and deleting them first records the token in
 * UnlinkedContacts, which the Loved Ones refresh checks. Deleting removes the contact from the
 * shared list by id, clears the selection and goes back.
 */
package com.telmelix.imok

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * One loved one: who they are, their low-confidence alarm (linked users only, since the store
 * and the reports are keyed by their token) and, after a confirmation, deleting them.
 */
@Composable
fun ContactDetailScreen(
    selectedContact: MutableState<Contact?>,
    contacts: SnapshotStateList<Contact>,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    // Null means nothing is selected: only the message shows, and no dialog can open.
    val contact = selectedContact.value
    // Whether the confirmation is open; cancel, dismiss and confirm all reset it.
    val confirming = remember { mutableStateOf(false) }
    Column(Modifier.fillMaxSize().padding(16.dp)) {
        LovedOnesTopBar(onBack) {
            Text(contact?.name.orEmpty(), color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        }
        // The token decides both whether the alarm item appears and the wording of the delete row.
        val token = contact?.imokUserToken
        if (contact == null) Text(stringResource(R.string.no_contact_selected), color = White50)
        else LazyColumn {
            // The email row is left out when the contact has no email.
            contact.email?.let { item { SectionCard { ValueRow(stringResource(R.string.email), it) } } }
            // Only linked contacts get the alarm item, since the store is keyed by their token.
            token?.let { item { ContactAlarmItem(context, it, contact.name) } }
            item {
                SectionCard {
                    // Only opens the confirmation; nothing is deleted here.
                    ActionRow(
                        icon = Icons.Default.Delete,
                        title = stringResource(if (token != null) R.string.unlink_and_delete else R.string.delete_contact),
                        subtitle = stringResource(if (token != null) R.string.unlink_delete_description else R.string.delete_description),
                        onClick = { confirming.value = true },
                    )
                }
            }
        }
    }
    // Checks contact too, so clearing the selection while the dialog is open also closes it.
    if (contact != null && confirming.value) {
        // On confirm the token goes to UnlinkedContacts before the contact leaves the list, so a
        // later refresh skips it; removeAll drops every entry with that id, then the selection is
        // cleared and the screen is left.
        AlertDialog(
            onDismissRequest = { confirming.value = false },
            title = SharedComposables.deleteContactHeader,
            text = if (contact.imokUserToken != null) SharedComposables.unlinkAndDeleteConfirmText
                   else SharedComposables.deleteConfirmText,
            confirmButton = {
                TextButton(
                    onClick = {
                        contact.imokUserToken?.let { UnlinkedContacts.add(context, it) }
                        contacts.removeAll { it.id == contact.id }
                        confirming.value = false
                        selectedContact.value = null
                        onBack()
                    },
                    content = if (contact.imokUserToken != null) SharedComposables.unlinkAndDeleteLabel
                              else SharedComposables.deleteLabel,
                )
            },
            dismissButton = {
                TextButton(onClick = { confirming.value = false }, content = SharedComposables.cancelLabel)
            },
        )
    }
}

/** The contact's alarm settings, loaded from and kept in [LowConfAlarmStore] under [token]. */
@Composable
private fun LazyItemScope.ContactAlarmItem(context: Context, token: String, name: String) {
    // Keyed on the token, so another contact loads its own stored value instead of keeping this
    // one's.
    val threshold = remember(token) { mutableIntStateOf(LowConfAlarmStore.threshold(context, token)) }
    val percent = remember(token) { mutableIntStateOf(LowConfAlarmStore.percent(context, token)) }
    // A local copy of the name, started again when the name changes.
    val alarmName = remember(name) { mutableStateOf(name) }
    // Runs on first show and whenever either value changes; comparing against the store first
    // keeps the first run from writing.
    LaunchedEffect(token, threshold.intValue, percent.intValue) {
        // Only a change is written, so opening a contact leaves the store as it was.
        if (threshold.intValue != LowConfAlarmStore.threshold(context, token) ||
            percent.intValue != LowConfAlarmStore.percent(context, token)
        ) {
            // Writes both values together, even when only one of them changed.
            LowConfAlarmStore.setConfig(context, token, threshold.intValue, percent.intValue)
        }
    }
    // The editor changes these states, and the effect above saves them.
    LowConfidenceAlarmItem(threshold, percent, alarmName)
}

/**
 * Tokens of loved ones unlinked and deleted here. The backend has no unlink call and keeps
 * reporting the link, so the Loved Ones refresh skips these instead of adding them back.
 */
internal object UnlinkedContacts {
    /**
     * Kept in the same "imok" preferences as the other stores.
     */
    private const val KEY = "unlinkedContacts"

    private fun prefs(context: Context) = context.getSharedPreferences("imok", Context.MODE_PRIVATE)

    /**
     * Writes a new set made of the stored one plus the token; adding a token already there leaves
     * the contents unchanged.
     */
    fun add(context: Context, token: String) {
        prefs(context).edit().putStringSet(KEY, prefs(context).getStringSet(KEY, emptySet()).orEmpty() + token).apply()
    }

    /**
     * False when nothing has been stored yet.
     */
    fun contains(context: Context, token: String): Boolean =
        prefs(context).getStringSet(KEY, emptySet()).orEmpty().contains(token)
}
