/*
 * Shows the user's request as a right-aligned chat bubble, with an actions menu and an optional
 * details dialog. RequestCard first builds a list of text and test-tag pairs from the optional
 * routing, effort, continuation and earlier-file arguments, using requestDetails. The Details menu
 * action and the dialog both depend on that list. Two remembered flags control what appears: a
 * long press on the bubble sets menuOpen, which is handed to CardActionsMenu. The Details action
 * sets detailsOpen, which shows the dialog.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag

import com.bravitro.engine.api.locale.Language
import com.bravitro.engine.api.workflow.EffortLevel
import com.bravitro.engine.client.LocalEngineStrings
import com.bravitro.engine.client.LocalExtraStrings
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.strings.EffortLabels
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.theme.GlassAlertDialog
import com.bravitro.engine.client.theme.isStackedLayout
import com.bravitro.engine.client.theme.readingSurface

/**
 * Right-aligned bubble showing the user's request text and its attachments. A long press opens the card's
 * actions menu; when routing details exist, its Details action opens a dialog listing them.
 */
@Composable
fun RequestCard(
    text: String,
    modifier: Modifier = Modifier,
    routedLabel: String? = null,
    autoChosenEffort: EffortLevel? = null,
    routingReason: String? = null,
    continuedFrom: String? = null,
    earlierFiles: String? = null,
    attachments: List<String> = emptyList(),
) {
    val strings = LocalEngineStrings.current
    // This list is rebuilt on every composition and comes back empty when all five optional
    // arguments are null.
    val details = requestDetails(routedLabel, autoChosenEffort, routingReason, continuedFrom, earlierFiles)
    var detailsOpen by remember { mutableStateOf(false) }
    // This is held as a MutableState object, not a delegated var, because CardActionsMenu receives
    // the state itself and the gesture lambda below writes to it.
    val menuOpen = remember { mutableStateOf(false) }
    // The bubble uses the large rounded corners, except the bottom-end corner, which takes the
    // extraSmall radius and so sits sharper on the right side.
    val bubbleShape = MaterialTheme.shapes.large.copy(bottomEnd = MaterialTheme.shapes.extraSmall.bottomEnd)
    val readingSurface = readingSurface(MaterialTheme.colorScheme.secondaryContainer)
    val spacing = LocalSpacing.current
    // The first two modifiers push the content to the right edge. The last one sets the width: the
    // full width in stacked layout, otherwise 85%. For example, a 400dp row that is not stacked
    // gives a right-aligned 340dp area.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .wrapContentWidth(Alignment.End)
            .fillMaxWidth(if (isStackedLayout()) 1f else 0.85f),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.Top,
    ) {
        // The actions menu draws its content in onSurfaceVariant.
        CompositionLocalProvider(LocalContentColor provides MaterialTheme.colorScheme.onSurfaceVariant) {
            CardActionsMenu(
                shareText = text,
                shareTitle = strings.resolve(UiText.REQUEST_SHARE_TITLE),
                actions = buildList {
                    // The Details action is added only when there is something to show. Otherwise
                    // the menu gets an empty action list.
                    if (details.isNotEmpty()) {
                        add(CardAction(strings.resolve(UiText.DETAILS), "engine.card.actions.request_details") { detailsOpen = true })
                    }
                },
                menuOpen = menuOpen,
            )
        }
        // weight(1f, fill = false) lets the bubble shrink to fit short text while never taking
        // more than the space the menu leaves.
        Surface(
            shape = bubbleShape,
            color = readingSurface.color,
            contentColor = contentColorFor(MaterialTheme.colorScheme.secondaryContainer),
            border = readingSurface.border,
            modifier = Modifier
                .weight(1f, fill = false)
                .pointerInput(Unit) {
                    // The detector is keyed on Unit, so recomposition does not restart it. It
                    // stays correct because menuOpen is the same remembered state object every
                    // time.
                    detectTapGestures(onLongPress = { menuOpen.value = true })
                }
                .testTag("engine.session.request_card"),
        ) {
            Column(
                modifier = Modifier.padding(horizontal = spacing.horizontalPadding, vertical = spacing.verticalPadding),
                verticalArrangement = Arrangement.spacedBy(spacing.itemSpacing),
            ) {
                Text(text, style = MaterialTheme.typography.bodyLarge)
                if (attachments.isNotEmpty()) RequestAttachments(attachments)
            }
        }
    }
    // Both the outside-dismiss callback and the Close button clear the same flag. The menu stays
    // usable to reopen the dialog.
    if (detailsOpen) {
        GlassAlertDialog(
            onDismissRequest = { detailsOpen = false },
            confirmButton = {
                TextButton(onClick = { detailsOpen = false }) {
                    Text(strings.resolve(UiText.CLOSE))
                }
            },
            title = { Text(strings.resolve(UiText.YOUR_REQUEST)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(spacing.detailSpacing)) {
                    // Each pair is destructured as the text to display, then the test tag for that
                    // line.
                    details.forEach { (value, tag) ->
                        Text(value, modifier = Modifier.testTag(tag), style = MaterialTheme.typography.bodyMedium)
                    }
                }
            },
        )
    }
}

@Composable
private fun requestDetails(
    routedLabel: String?,
    autoChosenEffort: EffortLevel?,
    routingReason: String?,
    continuedFrom: String?,
    earlierFiles: String?,
): List<Pair<String, String>> {
    val strings = LocalEngineStrings.current
    val extraStrings = LocalExtraStrings.current
    // The command name is the localized label of a matching menu entry. If no entry matches, the
    // raw value is used with a leading "/" removed, so "/review" becomes "review". The
    // extra-strings template wins over the UiText fallback. The routing reason is appended as " —
    // reason" only when it is not blank and the language is RTL.
    return listOfNotNull(
        routedLabel?.let { slash ->
            val command = WorkflowModes.findMenuEntry(slash)?.let { strings.lookup(it.label) }
                ?: slash.removePrefix("/")
            // `request.ran_as` carries the command as `{cmd}`.
            val routed = (extraStrings["request.ran_as"]?.replace("{cmd}", command)
                ?: strings.resolve(UiText.REQUEST_HANDLED_AS, command)) +
                (if (routingReason.isNullOrBlank() || strings.language() != Language.RTL) "" else " — $routingReason")
            // In the entries that follow, effort is shown as the auto label plus the effort label,
            // joined by " · ". Continuation prefers the extra-strings template. Earlier files
            // always use the UiText format.
            routed to "engine.session.routed_command"
        },
        autoChosenEffort?.let { effort ->
            (strings.resolve(UiText.EFFORT_AUTO) + " · " + EffortLabels.label(effort, strings)) to "engine.session.auto_effort"
        },
        continuedFrom?.let { prefix ->
            // `request.continued_from` carries the user's prior request text as `{ask}`.
            (extraStrings["request.continued_from"]?.replace("{ask}", prefix)
                ?: strings.resolve(UiText.REQUEST_CONTINUED_FROM, prefix)) to "engine.session.continued_request"
        },
        earlierFiles?.let { filenames ->
            strings.resolve(UiText.REQUEST_USING_EARLIER_FILES, filenames) to "engine.session.earlier_files"
        },
    )
}
