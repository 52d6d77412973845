/*
 * Shows the fixed word Cancel as row text, not read from string resources.
 */
package com.telmelix.imok

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.MediaCancelLabel() {
    Text("Cancel")
}
