/*
 * Draws the full-width header row of a collapsible section. Tapping anywhere on it calls onToggle.
 * The caller owns the expanded flag and passes it back in, and both the arrow and its
 * accessibility label follow that flag.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiText

/** A collapsible section's header of the project detail: its title, an optional subtitle and the open/close arrow. */
@Composable
internal fun SectionHeader(
    title: String,
    subtitle: String?,
    expanded: Boolean,
    onToggle: () -> Unit,
    testTag: String,
) {
    // clickable comes before padding, so the padded area also takes taps, and the test tag marks
    // the whole tappable row.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onToggle).testTag(testTag).padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight gives the text column all the width the icon leaves over, which keeps the
        // arrow at the row's end even with a long title.
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.titleMedium)
            // A null subtitle adds no second line, so the header is only as tall as the title.
            subtitle?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
        }
        val strings = LocalStringResolver.current
        // The label names what a tap will do. When expanded is true, the up arrow shows with the
        // COLLAPSE label, and when false, the down arrow shows with EXPAND.
        Icon(
            if (expanded) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown,
            contentDescription = strings.text(if (expanded) UiText.COLLAPSE else UiText.EXPAND),
        )
    }
}
