/*
 * Adds one business-icon ActionRow to the enclosing column, passing the linked church name as its
 * detail text and onChurch as its handler.
 */
package com.telmelix.imok

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Business
import androidx.compose.runtime.Composable

@Composable
internal fun ColumnScope.ChurchLinkRow(
    linkedChurchName: String,
    onChurch: () -> Unit
) {
    ActionRow(Icons.Default.Business, "Church Wellness Link", linkedChurchName, onChurch)
}
