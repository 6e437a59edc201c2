/*
 * Draws an inline notice: a rounded surface coloured from the tone set that SessionParts.colors
 * gives a run status, holding the message and, when an action is given, one text button.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

/**
 * A notice inside a screen's content (a load that failed, a refresh that failed above the list it
 * kept): [message] on the colours of [status], with [action] as a button beside it.
 */
@Composable
fun NoticeBanner(
    status: RunStatus,
    message: String,
    modifier: Modifier = Modifier,
    action: NoticeAction? = null,
    testTag: String? = null,
) {
    // The surface takes the container and on-container tones, and the action button takes the tone
    // set's color, so the whole banner follows the one status.
    val tones = SessionParts.colors(status)
    Surface(
        modifier = if (testTag != null) modifier.testTag(testTag) else modifier,
        shape = MaterialTheme.shapes.medium,
        color = tones.container,
        contentColor = tones.onContainer,
    ) {
        Row(Modifier.padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            // Weight with fill = false lets a long message shrink to leave room for the button,
            // while a short one keeps its own width instead of stretching.
            Text(message, Modifier.weight(1f, fill = false), style = MaterialTheme.typography.bodyMedium)
            if (action != null) {
                // The action's test tag is applied only when set; its enabled flag can grey the
                // button while the banner stays.
                TextButton(
                    onClick = action.onClick,
                    enabled = action.enabled,
                    modifier = if (action.testTag != null) Modifier.testTag(action.testTag) else Modifier,
                    colors = ButtonDefaults.textButtonColors(contentColor = tones.color),
                ) { Text(action.label) }
            }
        }
    }
}
