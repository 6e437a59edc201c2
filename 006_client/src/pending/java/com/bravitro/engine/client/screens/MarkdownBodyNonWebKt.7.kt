package com.bravitro.engine.client.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.unit.dp
import com.mikepenz.markdown.annotator.AnnotatorSettings
import com.mikepenz.markdown.annotator.annotatorSettings
import com.mikepenz.markdown.annotator.buildMarkdownAnnotatedString
import com.mikepenz.markdown.model.DefaultMarkdownAnimation
import com.mikepenz.markdown.model.MarkdownAnimations
import kotlin.math.max
import kotlin.math.min
import org.intellij.markdown.flavours.gfm.GFMFlavourDescriptor
import org.intellij.markdown.parser.CancellationToken
import org.intellij.markdown.parser.MarkdownParser

private val animations: MarkdownAnimations = DefaultMarkdownAnimation { modifier ->
    identityModifier(modifier)
}

private const val ROTATION_DEGREES = 180

/**
 * Character ranges for marks, found by their plain text (markdown syntax ignored). A mark whose
 * text isn't found is dropped; found marks become clickable links with a drawn underline.
 */
@Composable
private fun rememberMarkedText(styled: AnnotatedString, marking: MarkdownRenderContext): MarkedText {
    val settings = annotatorSettings()
    val ranges = remember(styled.text, marking.marks) {
        marking.marks.mapNotNull { mark ->
            compileMarkRegex(mark.text, settings)?.find(styled.text)?.let { result ->
                MarkRange(mark, result.range.first, result.range.last + 1)
            }
        }
    }
    // Links read the latest callback, so the text isn't rebuilt when only the callback changes.
    val onMarkClick by rememberUpdatedState(marking.onMarkClick)
    val text = remember(styled, ranges) {
        if (ranges.isEmpty()) {
            styled
        } else {
            buildAnnotatedString {
                append(styled.annotateMarks(ranges))
                // Link tags are numbered by position in ranges, so each tag is distinct.
                ranges.forEachIndexed { index, range ->
                    addLink(
                        LinkAnnotation.Clickable("answer-mark-$index") { onMarkClick(range.mark) },
                        range.start,
                        range.end,
                    )
                }
            }
        }
    }
    // Filled by the text layout callback and read when drawing.
    val layoutResult = remember { mutableStateOf<TextLayoutResult?>(null) }
    val requester = remember { BringIntoViewRequester() }
    val pulse = remember { Animatable(0f) }
    val density = LocalDensity.current
    // Only a selection whose mark was found in this text is acted on here.
    val activeSelection = marking.selection?.takeIf { selection ->
        ranges.any { it.mark == selection.mark }
    }
    // A new selection cancels any reveal still running for the previous one.
    LaunchedEffect(activeSelection) {
        revealSelection(activeSelection, ranges, density, requester, marking, pulse, layoutResult)
    }
    if (ranges.isEmpty()) {
        return MarkedText(styled, Modifier, false) {}
    }
    return MarkedText(
        text,
        Modifier
            .bringIntoViewRequester(requester)
            .drawBehind { drawHighlights(ranges, layoutResult, marking, activeSelection, pulse) },
        true,
    ) { layoutResult.value = it }
}

/**
 * Dashed underline under a marked range, line by line. When [glow] is above zero a rounded
 * highlight is filled behind the range as well.
 */
private fun DrawScope.drawMarkRange(
    result: TextLayoutResult,
    range: MarkRange,
    color: Color,
    alpha: Float,
    glow: Float,
) {
    // Ranges are checked against the laid-out text because the layout can lag behind the current
    // ranges, and offsets past its end would be out of bounds.
    if (range.end <= range.start || range.end > result.layoutInput.text.length) return
    val stroke = 1.5.dp.toPx()
    val nubInsetMarks = 3.dp.toPx()
    val firstLine = result.getLineForOffset(range.start)
    // The end is exclusive, so the last covered character is end - 1; using end would count an
    // extra line when a range stops at a line break.
    val lastLine = result.getLineForOffset(range.end - 1)

    for (line in firstLine..lastLine) {
        val lineStart = max(range.start, result.getLineStart(line))
        // With visibleEnd, trailing whitespace is excluded, so the underline stops at the last
        // visible glyph.
        val lineEnd = min(range.end, result.getLineEnd(line, visibleEnd = true))
        if (lineEnd <= lineStart) continue

        val startBox = result.getBoundingBox(lineStart)
        val endBox = result.getBoundingBox(lineEnd - 1)
        // Both boxes are compared because in right-to-left text the start box can lie to the right
        // of the end box.
        val left = min(startBox.left, endBox.left)
        val right = max(startBox.right, endBox.right)
        val lineTop = result.getLineTop(line)
        val lineBottom = result.getLineBottom(line)
        if (glow > 0f) {
            // At full glow the fill alpha is 0.28, padded 2dp on each side.
            drawRoundRect(
                color.copy(alpha = 0.28f * glow),
                topLeft = Offset(left - 2.dp.toPx(), lineTop),
                size = Size(right - left + 4.dp.toPx(), lineBottom - lineTop),
                cornerRadius = CornerRadius(4.dp.toPx())
            )
        }
        val baseline = result.getLineBaseline(line)
        // The underline sits 3dp below the baseline but is clamped so the stroke stays inside the
        // line's bottom.
        val underlineY = minOf(baseline + 3.dp.toPx(), lineBottom - stroke / 2)
        // A near-zero dash with a round cap draws dots one stroke wide, spaced 3dp plus one stroke
        // apart (1.5dp + 3dp = 4.5dp per step).
        drawLine(
            color = color.copy(alpha = alpha),
            start = Offset(left, underlineY),
            end = Offset(right, underlineY),
            strokeWidth = stroke,
            cap = StrokeCap.Round,
            pathEffect = PathEffect.dashPathEffect(floatArrayOf(0.01f, nubInsetMarks + stroke))
        )
    }
}

/** Matcher for a mark's rendered text, with leading block syntax stripped first. */
private fun compileMarkRegex(input: String, settings: AnnotatorSettings): Regex? =
    blockPrefix.replace(input, "").extractPlainText(settings).wordsToRegex()

/** Renders markdown to its plain text, with whitespace runs collapsed to single spaces. */
private fun String.extractPlainText(settings: AnnotatorSettings): String {
    val safeMarkdown = sanitizeMarkdown(this)
    val flavour = GFMFlavourDescriptor()
    val markdownParser = MarkdownParser(flavour, true, CancellationToken.NonCancellable)
    val parsedTree = markdownParser.buildMarkdownTreeFromString(safeMarkdown!!)
    val plainText = buildAnnotatedString {
        buildMarkdownAnnotatedString(safeMarkdown, parsedTree, settings)
    }.text
    return plainText.replace(whitespaceRun, " ").trim()
}

private fun AnnotatedString.annotateMarks(marks: List<MarkRange>): AnnotatedString =
    mapAnnotations { styleUrlRange(marks, it) }
