/*
 * Shows the fixed word Close as row text in the default color, unlike the Gold localized close
 * label.
 */
package com.telmelix.imok

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.MediaCloseLabel() {
    Text("Close")
}
