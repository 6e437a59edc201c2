/*
 * Draws a centered column for a list with nothing to show: an optional icon, a title, an optional
 * description and an optional button. Each piece beyond the title appears only when the inputs it
 * needs are given.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * What a list shows when it has nothing to show (or could not load): an optional [icon], the
 * [title], an optional [description] under it and, with [actionLabel] and [onAction], a button.
 */
@Composable
fun EmptyState(
    title: String,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    description: String? = null,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null,
    testTag: String? = null,
    actionTestTag: String? = null,
) {
    // The test tag goes on the caller's modifier before the padding, so the tagged node includes
    // the 24 dp inset. Without a testTag, the modifier passes through unchanged.
    Column(
        modifier = (if (testTag != null) modifier.testTag(testTag) else modifier).padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        if (icon != null) {
            // The icon has no content description, so screen readers skip it and read the title
            // text that follows.
            Icon(icon, contentDescription = null, Modifier.size(40.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        Text(title, style = MaterialTheme.typography.titleMedium, textAlign = TextAlign.Center)
        if (description != null) {
            Text(
                description,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )
        }
        // The button appears only when both a label and a handler are given. Either one alone
        // draws nothing, so there is never a button without a label or an action, and
        // actionTestTag is ignored in that case.
        if (actionLabel != null && onAction != null) {
            TextButton(
                onClick = onAction,
                modifier = if (actionTestTag != null) Modifier.testTag(actionTestTag) else Modifier,
            ) { Text(actionLabel) }
        }
    }
}
