/*
 * Renders one row of a mention suggestion list: a 32dp avatar next to the display name in bold,
 * with "@username" below it. A tap anywhere in the area given by the caller's modifier reports
 * this mention through onMentionSelected.
 */
package app.mentions

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp

import androidx.compose.ui.text.font.FontWeight

import flip.compose.images.Avatar
import app.design.R as DesignR
import app.feed.items.Mention

@Composable
fun MentionItem(
    modifier: Modifier,
    mention: Mention,
    onMentionSelected: (Mention) -> Unit,
    textColor: Color = colorResource(DesignR.color.text_primary)
) {
    // The click handler sits on the outer modifier, so the whole row, avatar included, responds to
    // taps.
    val clickableModifier = modifier.clickable { onMentionSelected(mention) }

    Box(
        modifier = clickableModifier
    ) {
        Row(
            modifier = Modifier.fillMaxWidth()
        ) {
            Avatar(
                32.dp,
                mention.userDisplayName,
                mention.userAvatarUrl,
                modifier = Modifier.align(Alignment.CenterVertically).padding(16.dp)
            )
            // weight(1f) gives the text column all width left after the avatar.
            Column (
                modifier = Modifier.weight(1f).align(Alignment.CenterVertically)
            ){
                Text(mention.userDisplayName, modifier = Modifier, color = textColor, fontWeight = FontWeight.Bold)
                Text("@" + mention.username, modifier = Modifier, color = textColor, fontWeight = FontWeight.Normal)
            }
        }
    }
}
