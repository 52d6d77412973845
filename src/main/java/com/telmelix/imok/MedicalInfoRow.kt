/*
 * Adds one ActionRow with a medical icon and a fixed subtitle, passing onMedicalInfo as its click
 * handler.
 */
package com.telmelix.imok

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MedicalServices
import androidx.compose.runtime.Composable

@Composable
internal fun ColumnScope.MedicalInfoRow(
    onMedicalInfo: () -> Unit
) {
    ActionRow(Icons.Default.MedicalServices, "Medical Info", "Shared in emergencies", onMedicalInfo)
}
