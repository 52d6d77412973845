/*
 * Shows the church already linked and lets the user type another name; Connect writes the trimmed
 * name into the shared state and leaves the screen. The text field edits a local copy, so typing
 * changes nothing in linkedChurchName until Connect, and leaving by Back drops the edit.
 */
package com.telmelix.imok

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Links the user's church by its name. The name goes to [linkedChurchName], which ImOkApp keeps
 * across restarts and Loved Ones shows as its church row.
 */
@Composable
fun ChurchScreen(linkedChurchName: MutableState<String?>, onBack: () -> Unit) {
    // Seeded once from the current link, empty when there is none; being remembered without a key,
    // it is not reseeded if linkedChurchName changes while the screen stays open.
    val name = remember { mutableStateOf(linkedChurchName.value.orEmpty()) }
    Column(Modifier.fillMaxSize().padding(16.dp)) {
        // The title goes in as the bar's content and onBack is its back action.
        LovedOnesTopBar(onBack) {
            Text("Church Wellness Link", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        }
        SectionCard {
            // Shown only once a name is linked, and it shows the stored name rather than the text
            // being typed below.
            linkedChurchName.value?.let {
                Text(stringResource(R.string.connected_kingdomconnect), color = SuccessGreen)
                Text(it, color = Color.White, fontWeight = FontWeight.SemiBold)
            }
            // Each keystroke updates only the local copy, which also drives the Connect button's
            // enabled state.
            OutlinedTextField(
                value = name.value,
                onValueChange = { name.value = it },
                label = { Text(stringResource(R.string.church_name)) },
                singleLine = true,
                colors = darkTextFieldColors(),
                modifier = Modifier.fillMaxWidth(),
            )
            // A blank name would link nothing, so Connect waits for one.
            OutlinedButton(
                onClick = {
                    linkedChurchName.value = name.value.trim()
                    onBack()
                },
                enabled = name.value.isNotBlank(),
                modifier = Modifier.fillMaxWidth(),
                border = BorderStroke(1.dp, Gold),
                content = SharedComposables.connectLabel,
            )
        }
    }
}
