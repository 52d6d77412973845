/*
 * Shows a badge-theme picker as one card inside a lazy list item, with one tappable row per
 * BadgeStyle constant. The current choice is marked with a filled gold check. It keeps no state: a
 * tap only reports the style through onStyleChange, and the mark moves only when the caller passes
 * that style back as badgeStyle.
 */
package com.telmelix.imok

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The LazyItemScope receiver means this must be called from within a lazy list's item content.
 */
@Composable
fun LazyItemScope.BadgeThemeItem(
    badgeStyle: BadgeStyle,
    onStyleChange: (BadgeStyle) -> Unit,
) {
    SectionCard(title = "BADGE THEME") {
        Text(
            text = "Pick a look for the badges you earn.",
            color = White70,
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(Modifier.height(6.dp))
        // Rows follow the declaration order of the enum, so a new BadgeStyle constant appears here
        // with no other change. Exactly one row matches badgeStyle.
        BadgeStyle.entries.forEach { style ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onStyleChange(style) }
                    .padding(vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center,
            ) {
                // Icon and tint come from the same comparison: the selected row gets CheckCircle
                // in Gold, and every other row gets RadioButtonUnchecked in White50.
                Icon(
                    imageVector = if (style == badgeStyle) Icons.Filled.CheckCircle else Icons.Filled.RadioButtonUnchecked,
                    contentDescription = null,
                    tint = if (style == badgeStyle) Gold else White50,
                    modifier = Modifier.size(20.dp),
                )
                Spacer(Modifier.width(12.dp))
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(style.displayName, color = Color.White, fontWeight = FontWeight.SemiBold)
                    Text(
                        text = style.description,
                        color = White50,
                        fontSize = 12.sp,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }
    }
}
