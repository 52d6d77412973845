/*
 * Renders one badge card in a lazy list, as a function object that the list calls with an item
 * scope and the item's index. The index picks a BadgeDef from items, and that definition's key
 * looks up both a styled drawable and an entry in the earned map. A key present in that map marks
 * the badge earned. That switches the card between full-strength art with an earned date and faded
 * art with a lock label. The style, colour filter and date formatter are given once at
 * construction and reused for every index.
 */
package com.telmelix.imok

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The earned map goes from badge key to a millisecond timestamp. Badges whose key is absent from
 * it render as locked.
 */
class BadgeItemContent(
    private val items: List<BadgeDef>,
    private val badgeStyle: BadgeStyle,
    private val earned: Map<String, Long>,
    private val desaturate: ColorFilter,
    private val earnedDateFmt: SimpleDateFormat,
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or List.get throws IndexOutOfBoundsException.
        val def = items[index]
        val styledRes = styledBadgeDrawable(badgeStyle, def.key)
        val dateMs = earned[def.key]
        // Earned status rests only on the key being present. A stored value of 0L still counts as
        // earned and is shown as the epoch date.
        val isEarned = dateMs != null
        val textColor = if (isEarned) Color.White else White50

        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(
                containerColor = Color.Black,
            ),
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(18.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // When styledBadgeDrawable gives no resource for this style and key, a trophy
                // vector icon stands in for the artwork.
                if (styledRes != null) {
                    Image(
                        painter = painterResource(styledRes),
                        contentDescription = def.title,
                        modifier = Modifier
                            .size(120.dp)
                            .alpha(if (isEarned) 1f else 0.35f),
                        contentScale = ContentScale.Fit,
                        colorFilter = if (isEarned) null else desaturate,
                    )
                } else {
                    Icon(
                        imageVector = Icons.Default.EmojiEvents, contentDescription = null,
                        modifier = Modifier.size(80.dp),
                        tint = if (isEarned) Gold else White50.copy(alpha = 0.35f),
                    )
                }
                Text(
                    text = def.title,
                    color = textColor,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth(),
                )
                if (isEarned) {
                    Text(
                        text = "Earned ${earnedDateFmt.format(Date(dateMs!!))}",
                        color = SuccessGreen,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    Text(
                        text = def.description,
                        color = White70,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.fillMaxWidth(),
                    )
                } else {
                    // In the locked state, a small lock icon and a label replace the earned date,
                    // centred together on one row.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(
                            imageVector = Icons.Default.Lock, contentDescription = null,
                            modifier = Modifier.size(14.dp), tint = White50,
                        )
                        Spacer(Modifier.width(6.dp))
                        Text(
                            text = "Locked",
                            color = White50,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                    // The description is shown in both states. When the badge is locked it uses
                    // the dimmer White50 instead of White70.
                    Text(
                        text = def.description,
                        color = White50,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
        }
    }
}
