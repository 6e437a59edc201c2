package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.tappableElement
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bravitro.engine.client.LocalSpacing
import kotlin.math.max
import kotlin.math.min

import com.bravitro.engine.api.command.CommandDto
import com.bravitro.engine.api.command.CommandType
import com.bravitro.engine.client.theme.Dimens2
import com.bravitro.engine.client.ui.cards.CardRenderer
import com.bravitro.engine.client.ui.notices.Alert
import com.bravitro.engine.client.ui.notices.CardPlacement
import com.bravitro.engine.client.ui.notices.Notice
import com.bravitro.engine.client.ui.notices.NoticeLevel

private val composerCommands = listOf(
    CommandType.AddKnowledge,
    CommandType.AddConstraint,
    CommandType.AddObjective,
    CommandType.SetFocus,
    CommandType.AskForHelp,
    CommandType.AcceptSuggestedNextStep
).map { CommandDto(type = it.key, label = it.label, isBuiltIn = true) }

private val allowedKeys = setOf(
    CommandType.ClarifyRequirements.key, "review"
)

private val excludedCommandNames = setOf(
    CommandType.PauseWork.key,
    CommandType.StopGeneration.key,
    "resume"
)

private val baseHeight: Dp = 180.dp
private val minHeight: Dp = 96.dp
private val cornerRadius: Dp = 32.dp
private val borderWidth: Dp = 4.dp
private val outerShape = RoundedCornerShape(cornerRadius)
/**
 * The inner radius is reduced by the border width (32 - 4 = 28 dp), so the inner corners stay
 * concentric with the outer ones.
 */
private val cornerShape = RoundedCornerShape(cornerRadius - borderWidth)
private const val contentSpacing = 12f
private const val halfScale = 0.5f
private val bottomInsetLimit: Dp = 16.dp

@Composable
private fun composerColumnInset(): Float = with(LocalSpacing.current) { columnInset }

// Half of the width left beside the content, never negative.
private fun sideGutter(availableWidth: Dp): Dp =
    ((availableWidth - Dimens2.maxContentWidth) / 2).coerceAtLeast(0.dp)

@Composable
private fun ComposerWarning(alert: Alert, modifier: Modifier = Modifier) = CardRenderer.render(
    element = Notice(
        id = "composer.warning",
        level = NoticeLevel.Warning,
        message = alert,
        cardPlacement = CardPlacement.InFeed,
    ),
    modifier = modifier.padding(bottom = 8.dp)
)

@Composable
private fun ComposerHint(text: String, fieldWidthPx: Int, maxLines: Int) {
    val textStyle = MaterialTheme.typography.bodyLarge
    val measurer = rememberTextMeasurer()
    val layoutDirection = LocalLayoutDirection.current
    val contentPadding = OutlinedTextFieldDefaults.contentPaddingWithoutLabel()
    val density = LocalDensity.current

    // The field's start and end content padding is subtracted so the measuring width matches the
    // width the hint text actually gets.
    val widthPx = fieldWidthPx - with(density) {
        roundToPx(
            contentPadding.calculateStartPadding(layoutDirection)
                    + contentPadding.calculateEndPadding(layoutDirection)
        )
    }

    // Tries sizes from the style's size downward, while isLargeText holds, and keeps the first
    // that fits without overflow. If none fits, it uses 12.sp. With no positive width, nothing is
    // measured and the style size is kept.
    val fontSize = remember(text, maxLines, textStyle, widthPx) {
        if (widthPx > 0) generateSequence(textStyle.fontSize) { shrinkFontSize(it) }
            .takeWhile { isLargeText(it) }
            .firstOrNull { fontSize ->
                !measurer.measure(
                        text = text,
                        style = textStyle.copy(fontSize = fontSize),
                        softWrap = maxLines > 1,
                        maxLines = maxLines,
                        constraints = Constraints(maxWidth = widthPx)
                    )
                    .hasVisualOverflow
            } ?: 12.sp
        else textStyle.fontSize
    }

    // softWrap and maxLines match the measurement above. Ellipsis covers the 12.sp fallback, which
    // may still overflow.
    Text(
        text = text,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = fontSize,
        overflow = TextOverflow.Ellipsis,
        softWrap = maxLines > 1,
        maxLines = maxLines,
        style = textStyle,
    )
}

@Composable
private fun composerFootInsets(): WindowInsets {
    val density = LocalDensity.current
    val stableBottomInset = WindowInsets.tappableElement.getBottom(density)
    val navBarInset = WindowInsets.navigationBars.getBottom(density)
    // The bottom padding is the larger of the tappable-element inset and the navigation bar inset
    // capped at bottomInsetLimit. At density 2 the cap is 32 px, so a 48 px navigation bar with a
    // zero tappable inset gives 32 px, while a 96 px tappable inset gives 96 px.
    return WindowInsets(bottom = max(stableBottomInset, min(navBarInset, density.roundToPx(bottomInsetLimit))))
}
