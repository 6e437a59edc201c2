/*
 * Draws a notice as a full-width Material card: its level picks the error or the secondary
 * container colours, its id becomes the test tag, and its message is resolved to text through the
 * composition's string resolver.
 */
package com.bravitro.engine.client.ui.cards

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.notice2.NoticeLevel
import com.bravitro.engine.client.ui.notices.Notice

object CardRenderer {
    /** Draws [element] as a card whose colours tell its level (an error or warning in the error colours). */
    @Composable
    fun render(element: Notice, modifier: Modifier = Modifier) {
        val scheme = MaterialTheme.colorScheme
        // Only Error and Warning take the error colours; every other level falls to the secondary
        // container unless it is listed here.
        val alarming = element.level == NoticeLevel.Error || element.level == NoticeLevel.Warning
        // The notice id is the test tag, so notices shown together need distinct ids for a test to
        // find each one.
        Card(
            modifier = modifier.fillMaxWidth().testTag(element.id),
            colors = CardDefaults.cardColors(
                containerColor = if (alarming) scheme.errorContainer else scheme.secondaryContainer,
                contentColor = if (alarming) scheme.onErrorContainer else scheme.onSecondaryContainer,
            ),
        ) {
            // The message is resolved with whatever LocalStringResolver provides at this point in
            // the tree.
            Text(element.message.text(LocalStringResolver.current), Modifier.padding(12.dp))
        }
    }
}
