/*
 * Shows editable name, email and phone fields bound to one shared settings state, plus a note on
 * how the values are used. Each field reads its value from the current settings and sends edits to
 * an update handler built around the same state. Typed text therefore flows out through the
 * handler and comes back into the field on the next read of the settings.
 */
package com.telmelix.imok

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.sp

@Composable
internal fun ColumnScope.IdentityFields(settings: MutableState<AppSettings>) {
    // Handlers are remembered per settings state so a new lambda is built only when the state object
    // itself changes, not on every recomposition.
    OutlinedTextField(
        value = currentSettings(settings).userName,
        onValueChange = remember(settings) { UserNameUpdate(settings) },
        label = nameLabel,
        singleLine = true,
        colors = darkTextFieldColors()
    )
    OutlinedTextField(
        value = currentSettings(settings).userEmail,
        onValueChange = remember(settings) { UserEmailUpdate(settings) },
        label = emailLabel,
        singleLine = true,
        colors = darkTextFieldColors()
    )
    // Only the phone field requests a phone keyboard; the name and email fields keep the default
    // keyboard options.
    OutlinedTextField(
        value = currentSettings(settings).userPhone,
        onValueChange = remember(settings) { UserPhoneUpdate(settings) },
        label = phoneLabel,
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
        colors = darkTextFieldColors()
    )
    Text(
        "Your name is shared with linked contacts. Email and phone are used for alerts.",
        color = White50,
        fontSize = 12.sp
    )
}
