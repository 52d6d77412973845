/*
 * Shows an editable form for the user's saved medical record and writes it back when Save is
 * pressed. The record is loaded once, and each field is copied into its own piece of Compose state
 * that the inputs edit. The list fields are shown as comma-joined text and turned back into lists
 * only at save time. Save writes the record through MedicalStore and then calls onBack.
 */
package com.telmelix.imok

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

@Composable
fun MedicalInfoScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // remember has no keys, so load runs only on the first composition. Later recompositions reuse
    // this record, so typed edits are not replaced by a reload.
    val saved = remember { MedicalStore.load(context) }
    var bloodType by remember { mutableStateOf(saved.bloodType) }
    // Each list is joined with ", " for editing. For example, ["Penicillin", "Peanuts"] shows as
    // "Penicillin, Peanuts", and parse() turns that back into the same two items on save.
    var allergies by remember { mutableStateOf(saved.allergies.joinToString(", ")) }
    var medications by remember { mutableStateOf(saved.medications.joinToString(", ")) }
    var conditions by remember { mutableStateOf(saved.conditions.joinToString(", ")) }
    var emergencyNotes by remember { mutableStateOf(saved.emergencyNotes) }
    var doctorName by remember { mutableStateOf(saved.doctorName) }
    var doctorPhone by remember { mutableStateOf(saved.doctorPhone) }

    // The empty entry lets the user clear a chosen blood type. The menu shows it as "(not set)",
    // the button shows a prompt for it, and it is saved as an empty string.
    val bloodTypes = listOf("", "A+", "A-", "B+", "B-", "AB+", "AB-", "O+", "O-")
    var bloodTypeMenuExpanded by remember { mutableStateOf(false) }

    // Split comma-separated string into a trimmed list, ignoring empty entries.
    fun String.parse(): List<String> =
        split(",").map { it.trim() }.filter { it.isNotEmpty() }

    // verticalScroll comes before padding, so the 16dp padding sits inside the scrolling content
    // and scrolls with it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .verticalScroll(rememberScrollState())
            .padding(16.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Text("Medical Info", style = MaterialTheme.typography.headlineSmall)
            // The record is built from the current state at click time. Only the three
            // comma-separated fields are parsed, and the notes and doctor fields are saved exactly
            // as typed. onBack runs after the save call returns.
            Button(
                onClick = {
                    MedicalStore.save(
                        context,
                        MedicalInfo(
                            bloodType = bloodType,
                            allergies = allergies.parse(),
                            medications = medications.parse(),
                            conditions = conditions.parse(),
                            emergencyNotes = emergencyNotes,
                            doctorName = doctorName,
                            doctorPhone = doctorPhone
                        )
                    )
                    onBack()
                },
                modifier = Modifier.height(32.dp)
            ) { Text("Save") }
        }

        Spacer(Modifier.height(8.dp))

        Text("Blood Type", style = MaterialTheme.typography.labelSmall)
        // Tapping the button only opens the menu. The value changes when an item is picked below.
        Button(
            onClick = { bloodTypeMenuExpanded = true },
            modifier = Modifier.fillMaxWidth().height(40.dp),
        ) {
            Text(if (bloodType.isEmpty()) "Select blood type" else bloodType)
        }
        // Dismissing the menu, for example by tapping outside it, closes it and leaves bloodType
        // as it was.
        DropdownMenu(
            expanded = bloodTypeMenuExpanded,
            onDismissRequest = { bloodTypeMenuExpanded = false },
            modifier = Modifier.fillMaxWidth(0.9f)
        ) {
            // One click both sets the value and closes the menu, so the button label updates right
            // away.
            bloodTypes.forEach { type ->
                DropdownMenuItem(
                    text = { Text(if (type.isEmpty()) "(not set)" else type) },
                    onClick = { bloodType = type; bloodTypeMenuExpanded = false }
                )
            }
        }

        Spacer(Modifier.height(16.dp))

        Text("Allergies (comma-separated)", style = MaterialTheme.typography.labelSmall)
        // The field holds raw text, so stray commas or blanks are harmless while typing. For
        // example, "Penicillin, , Peanuts," parses to two items when saved.
        TextField(
            value = allergies, onValueChange = { allergies = it },
            modifier = Modifier.fillMaxWidth().height(60.dp), placeholder = { Text("e.g. Penicillin, Peanuts") }
        )

        Spacer(Modifier.height(16.dp))

        Text("Current Medications (comma-separated)", style = MaterialTheme.typography.labelSmall)
        // Uses the same comma-separated handling as allergies; the text is split only when Save is
        // pressed.
        TextField(
            value = medications, onValueChange = { medications = it },
            modifier = Modifier.fillMaxWidth().height(60.dp), placeholder = { Text("e.g. Metformin, Lisinopril") }
        )

        Spacer(Modifier.height(16.dp))

        Text("Medical Conditions (comma-separated)", style = MaterialTheme.typography.labelSmall)
        // Same comma-separated handling; an all-blank value saves as an empty list.
        TextField(
            value = conditions, onValueChange = { conditions = it },
            modifier = Modifier.fillMaxWidth().height(60.dp), placeholder = { Text("e.g. Type 2 Diabetes, Hypertension") }
        )

        Spacer(Modifier.height(16.dp))

        Text("Emergency Notes", style = MaterialTheme.typography.labelSmall)
        // Free text that is saved unparsed, so commas here stay part of the note.
        TextField(
            value = emergencyNotes, onValueChange = { emergencyNotes = it },
            modifier = Modifier.fillMaxWidth().height(80.dp), placeholder = { Text("Special instructions for first responders") }
        )

        Spacer(Modifier.height(16.dp))

        Text("Primary Care Physician", style = MaterialTheme.typography.labelSmall)
        TextField(
            value = doctorName, onValueChange = { doctorName = it },
            modifier = Modifier.fillMaxWidth(), placeholder = { Text("Doctor's name") }
        )
        Spacer(Modifier.height(8.dp))
        // The phone number is kept and saved as a plain string, exactly as entered.
        TextField(
            value = doctorPhone, onValueChange = { doctorPhone = it },
            modifier = Modifier.fillMaxWidth(), placeholder = { Text("Doctor's phone number") }
        )

        // Leaves room under the last field when the form is scrolled to its end.
        Spacer(Modifier.height(32.dp))
    }
}
