/*
 * Shows the user's request as an end-aligned chat-style card, with an action row that expands on
 * long-press and an optional dialog of routing details. RequestCard first builds the detail lines
 * with requestDetails, then hands that same list to both requestCardBody and detailRows. Two
 * remembered flags carry state between the pieces. isExpanded is set by the card's long-press and
 * handed to ActionButtonRow. showRequestDetails is set by the "how this ran" action and cleared by
 * the dialog.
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.api.workflow.EffortLevel
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalStringFallbacks
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.labelFor
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.isStackedLayout
import com.bravitro.engine.client.theme.Spacing
import com.bravitro.engine.client.theme.GlassAlertDialog
import com.bravitro.engine.client.theme.readingSurface

// -----------------------------------------------------------------
// User-message card row
// -----------------------------------------------------------------

/**
 * The user's request as a card, pinned to the End side of the conversation
 * like a chat message, using the M3 "large" corner shape with the
 * bottom-end corner tightened.
 *
 * Long-pressing the card expands its action row. When the request carries
 * technical context (the routed command, its auto-chosen effort, a prior ask
 * it continues, the earlier files it uses), the action row also offers a
 * "how this ran" action that opens a dialog listing those details.
 *
 * Any [attachments] are shown as a chip row under the text.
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
    val localizer = LocalStringResolver.current
    // Rebuilt on every recomposition; an empty list both hides the "how this ran" action and
    // leaves the dialog with no rows.
    val requestDetails = requestDetails(routedLabel, autoChosenEffort, routingReason, continuedFrom, earlierFiles)
    // Shared dialog flag: only the action row sets it to true, and only the dialog's dismiss and
    // close paths set it back to false.
    val showRequestDetails = remember { mutableStateOf(false) }
    // This card's own expand/collapse state, handed to the action row.
    val isExpanded = remember { mutableStateOf(false) }
    // Large corner shape with the bottom-end corner tightened, like a chat bubble.
    val requestCardShape = MaterialTheme.shapes.large.copy(bottomEnd = MaterialTheme.shapes.extraSmall.bottomEnd)
    // The base tint feeds both readingSurface and contentColorFor, so text contrast follows this
    // tint rather than the derived surface color.
    val cardColor = MaterialTheme.colorScheme.secondaryContainer
    // Card color and border come from the reading-surface style for this tint.
    val requestCardSurface = readingSurface(cardColor)
    // Read once here and passed to both the card content and the dialog rows, so their spacing
    // comes from the same Dimens instance.
    val requestCardDimens = LocalSpacing.current
    // wrapContentWidth(End) lets the row measure narrower than the full width and pins it to the
    // end side. The later fillMaxWidth fraction then caps it: on a 400dp-wide parent, a
    // non-stacked layout gives a row of at most 340dp.
    Row(
        modifier =
            modifier
                .fillMaxWidth()
                .wrapContentWidth(Alignment.End)
                // Full width on stacked layouts, 85% otherwise.
                .fillMaxWidth(if (isStackedLayout()) 1f else 0.85f),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.Top,
    ) {
        // The content color is scoped to the action row only; the Surface below sets its own
        // contentColor for the card text.
        CompositionLocalProvider(
            LocalContentColor provides MaterialTheme.colorScheme.onSurfaceVariant,
        ) {
            // Emitted before the Surface, so the action row comes ahead of the bubble in the row's
            // order.
            requestCardBody(text, localizer, requestDetails, isExpanded, showRequestDetails)
        }
        // The pointerInput key is Unit, so the detector is never restarted. That works because it
        // only writes the remembered isExpanded state, and long-press only ever expands; nothing
        // here collapses it.
        Surface(
            modifier =
                // Takes only the text's natural width, not the whole row.
                Modifier.weight(1f, fill = false)
                    .pointerInput(Unit) {
                        // Long-press expands the action row.
                        detectTapGestures(
                            onLongPress = { isExpanded.value = true },
                        )
                    }.testTag("engine.session.request_card"),
            shape = requestCardShape,
            color = requestCardSurface.color,
            contentColor = contentColorFor(cardColor),
            border = requestCardSurface.border,
        ) {
            cardContent(requestCardDimens, text, attachments)
        }
    }
    // The dialog is composed only while the flag is true; dismissing outside and pressing the
    // close button both reset the same flag.
    if (showRequestDetails.value) {
        GlassAlertDialog(
            onDismissRequest = { showRequestDetails.value = false },
            confirmButton = {
                TextButton(onClick = { showRequestDetails.value = false }) {
                    Text(text = localizer.resolve(UiString.CLOSE))
                }
            },
            title = {
                Text(text = localizer.resolve(UiString.YOUR_REQUEST))
            },
            text = { detailRows(requestCardDimens, requestDetails) },
        )
    }
}

/**
 * The "how this ran" dialog's rows, each a line of text and its test tag.
 * Details that are not set are left out.
 */
@Composable
private fun requestDetails(
    routedLabel: String?,
    autoChosenEffort: EffortLevel?,
    routingReason: String?,
    continuedFrom: String?,
    earlierFiles: String?,
): List<Pair<String, String>> {
    val localizer = LocalStringResolver.current
    val translations = LocalStringFallbacks.current
    // listOfNotNull keeps a fixed order (routed command, auto effort, continued ask, earlier
    // files) and drops unset entries, so all-null inputs give an empty list.
    return listOfNotNull(
        routedLabel?.let {
            // When no command matches the label, the raw label is used with a leading slash
            // removed, e.g. "/summarize" becomes "summarize".
            val command = findMenuEntry(it)
            val cmdName = command?.let { cmd -> localizer.resolve(cmd.label) } ?: it.removePrefix("/")
            // A "request.ran_as" translation wins over the built-in string.
            val ranAs = translations["request.ran_as"]?.replace("{cmd}", cmdName)
                ?: localizer.resolve(UiString.REQUEST_HANDLED_AS, cmdName)
            // The routing reason is appended only when it is not blank and the
            // interface is in the base locale.
            val reason =
                routingReason
                    ?.takeIf { it.isNotBlank() && localizer.language == Language.ENGLISH }
                    ?.let { " — $it" }
                    .orEmpty()
            // Each entry is (display line, test tag); detailRows applies the tag to the Text that
            // shows the line. With a non-blank reason in the base locale, the line reads like the
            // ran-as text followed by " — " and the reason.
            Pair(ranAs + reason, "engine.session.routed_command")
        },
        autoChosenEffort?.let {
            // Joins the auto label and the chosen effort's label with a middle dot.
            Pair(
                "${localizer.resolve(UiString.EFFORT_AUTO)} · ${
                    labelFor(it, localizer)
                }",
                "engine.session.auto_effort",
            )
        },
        continuedFrom?.let {
            // As with ran-as, a translation wins here, with its "{ask}" placeholder replaced by
            // the continued ask.
            Pair(
                translations["request.continued_from"]?.replace("{ask}", it)
                    ?: localizer.resolve(UiString.REQUEST_CONTINUED_FROM, it),
                "engine.session.continued_request",
            )
        },
        earlierFiles?.let {
            // Has no translation override; only the built-in string is used.
            Pair(
                localizer.resolve(UiString.REQUEST_USING_EARLIER_FILES, it),
                "engine.session.earlier_files",
            )
        },
    )
}

/** The request text plus any attachment chips. */
@Composable
private fun cardContent(
    dimens: Spacing,
    text: String,
    attachments: List<String>,
) {
    // spacedBy puts the stackGap only between children, so a card without attachments gets no
    // trailing gap.
    Column(
        modifier =
            Modifier.padding(
                horizontal = dimens.cardPaddingHorizontal,
                vertical = dimens.cardPaddingVertical,
            ),
        verticalArrangement = Arrangement.spacedBy(dimens.stackGap),
    ) {
        Text(
            text = text,
            style = MaterialTheme.typography.bodyLarge,
        )
        // Skipping an empty chip row avoids an empty child and the gap that would come before it.
        if (attachments.isNotEmpty()) {
            ChipRow(attachments)
        }
    }
}

// -----------------------------------------------------------------
// "How this ran" dialog rows
// -----------------------------------------------------------------

@Composable
private fun detailRows(
    dimens: Spacing,
    details: List<Pair<String, String>>,
) {
    // Rows keep the order that requestDetails produced, separated by detailGap.
    Column(verticalArrangement = Arrangement.spacedBy(dimens.detailGap)) {
        details.forEach { (line, tag) ->
            Text(
                text = line,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.testTag(tag),
            )
        }
    }
}

// -----------------------------------------------------------------
// Request card body — action row
// -----------------------------------------------------------------

/**
 * The request card's action row for [text], with a share title and the
 * card's [isExpanded] state. When the request has any [details], a trailing
 * "how this ran" action sets [showRequestDetails] to open the details dialog.
 */
@Composable
private fun requestCardBody(
    text: String,
    localizer: StringResolver,
    details: List<Pair<String, String>>,
    isExpanded: MutableState<Boolean>,
    showRequestDetails: MutableState<Boolean>,
) {
    val shareTitle = localizer.resolve(UiString.REQUEST_SHARE_TITLE)
    // Holds at most one entry: the details action, added only when there is something to show.
    val trailingActions =
        buildList {
            if (details.isNotEmpty()) {
                add(
                    CardAction(
                        label = localizer.resolve(UiString.REQUEST_HOW_IT_RAN),
                        testTag = "engine.card.actions.request_details",
                        onClick = { showRequestDetails.value = true },
                    ),
                )
            }
        }
    // Receives the raw request text as ttsText together with the same isExpanded state that the
    // card's long-press sets.
    CardActionsMenu(
        content = text,
        shareTitle = shareTitle,
        extraActions = trailingActions,
        menuOpen = isExpanded,
    )
}
