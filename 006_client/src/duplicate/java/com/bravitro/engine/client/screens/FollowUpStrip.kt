package com.bravitro.engine.client.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.bravitro.engine.api.command.FollowUpSuggestion
import com.bravitro.engine.api.command.Points
import com.bravitro.engine.api.workflow.CurrencyFormat
import com.bravitro.engine.client.AppLocals
import com.bravitro.engine.client.UiKeys
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.Add
import com.bravitro.engine.client.theme.ColorParser
import com.bravitro.engine.client.theme.Dimens2
import com.bravitro.engine.client.theme.Search

// Width of the follow-up strip, as a fraction of the row, on non-compact
// layouts. Compact layouts span the full width.
const val compactWidthFraction: Float = 0.85f

// Disabled suggestions stay on-screen but dim to this alpha.
private const val disabledAlpha: Float = 0.38f

/**
 * The prompt sent when "Dig deeper" is tapped. When the formatted points
 * amount is blank, a prompt without points is used instead.
 */
internal fun digDeeperPromptText(state: DigDeeperState, resolver: StringResolver): String {
    val amount = Points.format(state.points, state.count)
    return if (amount.isBlank()) {
        resolver.resolve(UiString.DIG_DEEPER_PROMPT_NO_POINTS)
    } else {
        resolver.resolve(UiString.DIG_DEEPER_PROMPT, amount)
    }
}

/**
 * The working row's action area: the check-rest offer, the "Dig deeper"
 * chip, the "Continue cut" prompt and the generic follow-up suggestions,
 * each rendered as a [SuggestedReply]. `onSend` carries the full
 * [FollowUpSuggestion]; `onContinueCut` optionally adds a "Continue cut"
 * button.
 *
 * The strip is left-aligned and spans the full width on compact layouts,
 * [compactWidthFraction] of it otherwise. Nothing is drawn when there is
 * nothing to offer.
 *
 * @param showsMode Gates the command icon and label on generic
 *   suggestions.
 * @param enabled Disabled suggestions stay visible but inactive.
 */
@Composable
fun FollowUpStrip(
    offer: FollowUpOffer?,
    deeper: DigDeeperState? = null,
    checkRest: AnswerCheckState? = null,
    onContinueCut: (() -> Unit)?,
    onSend: (FollowUpSuggestion) -> Unit,
    modifier: Modifier = Modifier,
    showsMode: Boolean = true,
    enabled: Boolean = true,
) {
    val localizer = AppLocals.strings.current
    val suggestions = offer?.suggestions.orEmpty()
    // Everything but the plain suggestions only shows while the offer
    // is present and unlocked.
    val deeperOffer = if (offer?.isLocked == false) deeper else null
    val restOffer = if (offer?.isLocked == false) checkRest else null
    val continueCut = if (offer?.isLocked == false) onContinueCut else null
    if (
        suggestions.isEmpty() &&
        continueCut == null &&
        deeperOffer == null &&
        restOffer == null
    ) {
        // Returning before the Column avoids laying out an empty container, whose width fraction
        // and the caller's modifier would otherwise still take up space.
        return
    }
    val dimens = AppLocals.dimens.current
    // The fraction applies to the width allowed by the incoming constraints. For example, 0.85 of
    // a 400dp row leaves a 340dp strip.
    val maxWidth = if (ColorParser.isCompact()) 1f else compactWidthFraction
    Column(
        modifier = modifier
            .fillMaxWidth(maxWidth)
            .testTag("engine.session_detail.follow_ups"),
        verticalArrangement = Arrangement.spacedBy(dimens.spacing),
        horizontalAlignment = Alignment.Start,
    ) {
        // While a check is in flight the chip offers Stop; otherwise it
        // offers to check the rest.
        if (restOffer != null) {
            // The Stop chip always passes enabled = true, ignoring the strip's enabled flag, so a
            // running check can still be stopped while the rest of the strip is inactive.
            if (restOffer.inFlight) {
                SuggestedReply(
                    text = localizer.resolve(UiString.CHECKING),
                    detail = localizer.resolve(UiString.STOP),
                    icon = Icons.Filled.Search,
                    iconLabel = localizer.resolve(UiString.STOP),
                    iconTint = null,
                    onClick = restOffer.stop,
                    testTag = "engine.session.check_rest_stop",
                    enabled = true,
                    prominent = true,
                )
            } else {
                // The detail line shows the claim count and an estimate run through
                // CurrencyFormat; the estimate is taken in USD, as its name states.
                val rest = restOffer.rest
                SuggestedReply(
                    text = localizer.resolve(UiString.CHECK_REST_TITLE),
                    detail = localizer.resolve(
                        UiString.CHECK_REST_DETAIL,
                        rest.claims,
                        CurrencyFormat.format(rest.estimateUsd),
                    ),
                    icon = Icons.Filled.Search,
                    iconLabel = localizer.resolve(UiString.CHECK_REST_HINT),
                    iconTint = null,
                    onClick = restOffer.send,
                    testTag = "engine.session.check_rest",
                    enabled = enabled,
                    prominent = true,
                )
            }
        }
        if (deeperOffer != null) {
            // A command with no resolved icon falls back to the Search icon, the same one the
            // check-rest chip uses.
            val command = IconResolver.forCommand(deeperOffer.command)
            // The prompt is built when the chip is tapped.
            SuggestedReply(
                text = localizer.resolve(UiString.DIG_DEEPER_TITLE),
                detail = levelDescription(deeperOffer.effort, localizer),
                icon = command?.icon() ?: Icons.Filled.Search,
                iconLabel = localizer.resolve(UiString.DIG_DEEPER_HINT),
                iconTint = null,
                onClick = { deeperOffer.onSelect(digDeeperPromptText(deeperOffer, localizer)) },
                testTag = "engine.session.dig_deeper",
                enabled = enabled,
                prominent = true,
            )
        }
        if (continueCut != null) {
            SuggestedReply(
                text = localizer.resolve(UiString.CONTINUE_CUT_PROMPT),
                detail = null,
                icon = Icons.Filled.PlayArrow,
                iconLabel = null,
                iconTint = null,
                onClick = continueCut,
                testTag = "engine.session_detail.continue_cut",
                enabled = enabled,
                prominent = false,
            )
        }
        // Test tags come from the index within the suggestions list only. The check-rest,
        // dig-deeper and continue-cut chips drawn above do not shift the numbering, so the first
        // suggestion is always index 0.
        suggestions.forEachIndexed { index, suggestion ->
            val command = if (showsMode) IconResolver.forCommand(suggestion.command) else null
            val text = if (suggestion.unansweredAsk) {
                // An unanswered ask is worded as a reply.
                localizer.resolve(UiString.UNANSWERED_ASK_REPLY, suggestion.text)
            } else {
                suggestion.text
            }
            SuggestedReply(
                text = text,
                detail = null,
                icon = command?.icon() ?: Icons.Outlined.Add,
                iconLabel = command?.let { localizer.resolve(it.labelKey()) },
                iconTint = null,
                onClick = { onSend(suggestion) },
                testTag = UiKeys.sessionDetailFollowUpKey(index),
                enabled = enabled,
                prominent = false,
            )
        }
    }
}

/**
 * A tappable chip: an icon followed by [text], with an optional [detail]
 * line beneath it. Prominent chips use the primary colours and no border;
 * the others a surface fill with an outline.
 */
@Composable
private fun SuggestedReply(
    text: String,
    detail: String? = null,
    icon: ImageVector,
    iconLabel: String?,
    iconTint: Color?,
    onClick: () -> Unit,
    testTag: String,
    enabled: Boolean,
    prominent: Boolean = false,
) {
    val dimens = AppLocals.dimens.current
    val colors = MaterialTheme.colorScheme
    val shape = if (prominent) {
        MaterialTheme.shapes.largeIncreased
    } else {
        MaterialTheme.shapes.medium
    }
    val container = if (prominent) colors.primary else colors.surface
    val content = if (prominent) colors.onPrimary else colors.onSurface
    val border = if (prominent) {
        null
    } else {
        BorderStroke(Dimens2.borderWidth, colors.outlineVariant)
    }
    Surface(
        onClick = onClick,
        modifier = Modifier
            .alpha(if (enabled) 1f else disabledAlpha)
            .testTag(testTag),
        enabled = enabled,
        shape = shape,
        color = container,
        contentColor = content,
        tonalElevation = 0.dp,
        shadowElevation = 0.dp,
        border = border,
    ) {
        Row(
            modifier = Modifier.padding(
                horizontal = dimens.horizontalPadding,
                vertical = if (prominent) {
                    dimens.verticalPaddingLarge
                } else {
                    dimens.verticalPaddingSmall
                },
            ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Icon(
                imageVector = icon,
                contentDescription = iconLabel,
                modifier = Modifier.size(
                    if (prominent) Dimens2.iconSizeLarge else Dimens2.iconSizeSmall,
                ),
                tint = iconTint ?: if (prominent) colors.onPrimary else colors.primary,
            )
            Spacer(modifier = Modifier.width(dimens.spacing))
            // Only the check-rest and dig-deeper chips pass a detail. They get a two-line
            // titleMedium plus labelMedium layout, while every other chip is a single bodyMedium
            // line.
            if (detail == null) {
                Text(
                    text = text,
                    style = MaterialTheme.typography.bodyMedium,
                )
            } else {
                Column(verticalArrangement = Arrangement.spacedBy(dimens.smallSpacing)) {
                    Text(
                        text = text,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    Text(
                        text = detail,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
            }
        }
    }
}
