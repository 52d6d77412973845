/*
 * Shows the close label, read from localized string resources and colored Gold, as text inside a
 * row.
 */
package com.telmelix.imok

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

@Composable
internal fun RowScope.CloseLabel() {
    Text(stringResource(R.string.close), color = Gold)
}
