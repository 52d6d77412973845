/*
 * Builds the actions section of a lazy list. It always shows a row for the invite callback and a
 * row for the pairing callback. A third row for the church callback appears only while no church
 * name is linked.
 */
package com.telmelix.imok

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable

class ActionsItem(
    private val onInvite: () -> Unit,
    private val onPair: () -> Unit,
    private val linkedChurchName: String?,
    private val onChurch: () -> Unit
) : ItemContent {
    @Composable
    override fun LazyItemScope.Content() {
        SectionCard("ACTIONS") {
            ActionRow(
                icon = Icons.Default.Share,
                title = "Send Invite Link",
                subtitle = null,
                onClick = onInvite
            )
            Divider(
                color = Dark
            )
            ActionRow(
                icon = Icons.Default.PersonAdd,
                title = "Link with a Loved One",
                subtitle = null,
                onClick = onPair
            )

            // A non-null church name hides this row. The divider sits inside the same condition,
            // so no trailing divider is left under the pairing row when the church row is hidden.
            if (linkedChurchName == null) {
                Divider(
                    color = Dark
                )
                ActionRow(
                    icon = Icons.Default.Business,
                    title = "Let Your Church Know You're OK",
                    subtitle = null,
                    onClick = onChurch
                )
            }
        }
    }
}
