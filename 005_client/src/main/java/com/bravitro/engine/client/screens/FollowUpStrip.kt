/*
 * Renders a column of tappable reply chips under a session answer, or nothing at all when there is
 * nothing to offer. FollowUpStrip decides which chips appear and in what order: a check-rest chip,
 * a continue chip, then one chip per offered suggestion. Each chip is drawn by SuggestedReply as a
 * clickable surface holding an icon and a line of text. The column is pushed to the end edge and
 * sized to its widest chip. When the layout is not stacked, its width is capped at
 * NARROW_WIDTH_FRACTION of the space available.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import com.bravitro.engine.api.command.FollowUpSuggestion
import com.bravitro.engine.api.workflow.CostFormatter
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.UiKeys
import com.bravitro.engine.client.UiTestTags
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.theme.LayoutDimens
import com.bravitro.engine.client.theme.definitionFallbackIcon
import com.bravitro.engine.client.theme.isStackedLayout
import com.bravitro.engine.client.theme.readingSurface

/** End-aligned strip of tappable reply chips for follow-up suggestions. */
@Composable
internal fun FollowUpStrip(
    offer: FollowUpOffer?,
    checkRest: AnswerCheckState? = null,
    onContinueCut: (() -> Unit)?,
    onSend: (FollowUpSuggestion) -> Unit,
    modifier: Modifier = Modifier,
    showsMode: Boolean = true,
    enabled: Boolean = true,
) {
  // Every chip label and accessibility label below is resolved through this resolver.
  val strings = LocalStringResolver.current
  val suggestions = offer?.suggestions.orEmpty()
  // A null offer becomes an empty list through orEmpty. So the strip renders only when there is a
  // suggestion, a continue callback or a check state.
  if (suggestions.isEmpty() && onContinueCut == null && checkRest == null) return
  val spacing = LocalSpacing.current
  // Chips are emitted in a fixed order: the check-rest chip, then the continue chip, then the
  // suggestions in their offered order.
  Column(
      modifier =
          modifier
              // Fill the available width, then end-align the strip within it.
              .fillMaxWidth()
              .wrapContentWidth(Alignment.End)
              // Full width when stacked, otherwise capped at NARROW_WIDTH_FRACTION.
              .fillMaxWidth(if (isStackedLayout()) 1f else NARROW_WIDTH_FRACTION)
              .wrapContentWidth(Alignment.End)
              // Sized to the widest chip.
              .width(IntrinsicSize.Max)
              .testTag("engine.session_detail.follow_ups"),
      verticalArrangement = Arrangement.spacedBy(spacing.gap),
      horizontalAlignment = Alignment.Start,
  ) {
    // While a check of the rest is in flight its chip offers Stop (enabled even when the strip is
    // not); otherwise it offers to check the rest: the claims left and the estimate in USD.
    if (checkRest != null) {
      // Here the visible text reads as checking, while the icon's accessibility label names the
      // Stop action that the click performs.
      if (checkRest.inFlight) {
        SuggestedReply(
            text = strings.resolve(UiText.CHECKING),
            icon = Icons.Filled.Search,
            iconLabel = strings.resolve(UiText.STOP),
            iconTint = null,
            onClick = checkRest.stop,
            testTag = UiKeys.sessionCheckRestStop,
            enabled = true,
        )
      } else {
        // Title and detail are joined with " · ". The detail template is given the number of
        // claims left and the USD estimate as formatted by CostFormatter.
        SuggestedReply(
            text = strings.resolve(UiString.CHECK_REST_TITLE) + " · " +
                strings.resolve(UiString.CHECK_REST_DETAIL, checkRest.rest.claims, CostFormatter.format(checkRest.rest.estimateUsd)),
            icon = Icons.Filled.Search,
            iconLabel = strings.resolve(UiString.CHECK_REST_HINT),
            iconTint = null,
            onClick = checkRest.send,
            testTag = UiKeys.sessionCheckRest,
            enabled = enabled,
        )
      }
    }
    // No icon label is passed, so the play icon gets a null content description.
    if (onContinueCut != null) {
      SuggestedReply(
          text = strings.resolve(UiText.CONTINUE_CUT_PROMPT),
          icon = Icons.Filled.PlayArrow,
          iconLabel = null,
          iconTint = null,
          onClick = onContinueCut,
          testTag = "engine.session_detail.continue_cut",
          enabled = enabled,
      )
    }
    // The index feeds the test tag, so each tag follows a chip's position and not the suggestion
    // itself.
    suggestions.forEachIndexed { index, suggestion ->
      // When modes are shown, the matching menu entry supplies the icon and label.
      val entry = if (showsMode) findMenuEntry(suggestion.command) else null
      // Unanswered asks are shown through the reply template.
      val text =
          if (suggestion.unansweredAsk) {
            // The suggestion's own text is passed as the template's argument rather than shown
            // directly.
            strings.resolve(UiText.UNANSWERED_ASK_REPLY, suggestion.text)
          } else {
            suggestion.text
          }
      // Without a menu entry (modes hidden, or no match for the command), the chip gets the
      // fallback icon and no icon label. The click lambda is remembered per onSend and suggestion
      // pair, so it is rebuilt only when either one changes.
      SuggestedReply(
          text = text,
          icon = entry?.icon ?: Icons.Outlined.definitionFallbackIcon(),
          iconLabel = entry?.let { strings.resolve(it.label) },
          iconTint = null,
          onClick = remember(onSend, suggestion) { { onSend(suggestion) } },
          testTag = UiTestTags.sessionDetailFollowUpKey(index),
          enabled = enabled,
      )
    }
  }
}

/**
 * Draws one chip. Enabling, dimming and the click all act on the whole surface.
 */
@Composable
private fun SuggestedReply(
    text: String,
    icon: ImageVector,
    iconLabel: String?,
    iconTint: Color?,
    onClick: () -> Unit,
    testTag: String,
    enabled: Boolean,
) {
  // Every chip uses the theme's largeIncreased shape.
  val shape = MaterialTheme.shapes.largeIncreased
  // Tappable reading-surface fill and border.
  val reading = readingSurface(MaterialTheme.colorScheme.surfaceContainerLow, true)
  // The spacing values set both the chip's inner padding and the icon-to-text gap.
  val spacing = LocalSpacing.current
  // When enabled is false, the surface ignores clicks. fillMaxWidth inside the parent's
  // IntrinsicSize.Max column makes every chip as wide as the widest one.
  Surface(
      onClick = onClick,
      enabled = enabled,
      shape = shape,
      color = reading.color,
      border = reading.border,
      modifier =
          Modifier.fillMaxWidth()
              // A disabled chip is drawn at DISABLED_ALPHA.
              .alpha(if (enabled) 1f else DISABLED_ALPHA)
              .testTag(testTag),
  ) {
    // Icon and text are vertically centred and packed from the start edge.
    Row(
        modifier =
            Modifier.padding(
                horizontal = spacing.horizontalPadding,
                vertical = spacing.verticalPadding,
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
      // A null tint falls back to the theme's onSurfaceVariant colour.
      val tint = iconTint ?: MaterialTheme.colorScheme.onSurfaceVariant
      Icon(
          imageVector = icon,
          contentDescription = iconLabel,
          modifier = Modifier.size(LayoutDimens.spacingSmall),
          tint = tint,
      )
      // This is the same gap that separates the chips in the column.
      Spacer(Modifier.width(spacing.gap))
      // Long text takes the space left after the icon and gap, within the chip's width.
      Text(text, style = MaterialTheme.typography.bodyMedium)
    }
  }
}

/** Width fraction the strip takes when the layout is not stacked. */
const val NARROW_WIDTH_FRACTION = 0.85f

/** Alpha of a disabled chip. */
private const val DISABLED_ALPHA = 0.38f
