package com.bravitro.engine.client.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.semantics.CollectionItemInfo
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.collectionItemInfo
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.LinkInteractionListener
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import com.bravitro.engine.client.layout.isNarrowLayout
import com.mikepenz.markdown.compose.components.MarkdownComponentModel
import com.mikepenz.markdown.compose.elements.LocalTableRowIndex
import com.mikepenz.markdown.compose.elements.MarkdownTableRow
import com.mikepenz.markdown.model.DefaultMarkdownAnimation
import com.mikepenz.markdown.model.MarkdownAnimations
import org.intellij.markdown.ast.ASTNode

private val animations: MarkdownAnimations =
    DefaultMarkdownAnimation { modifier -> identityModifier(modifier) }

private const val ANIMATION_DURATION_MS = 180

private val composableRenderer: @Composable (MarkdownComponentModel) -> Unit = MarkdownBodyNonWebLambdas.paragraphContent

// Row content of a wrapping table; with a render context the row is drawn with its marks.
private fun wrappingTableRow(o: MarkdownRenderContext?): @Composable (String, ASTNode, Dp, TextStyle) -> Unit =
    { content, row, tableWidth, style ->
        if (o == null) {
            // With no line limit, cell text wraps onto as many lines as it needs instead of being
            // cut off.
            MarkdownTableRow(
                content,
                row,
                tableWidth,
                style,
                maxLines = Int.MAX_VALUE,
                overflow = TextOverflow.Clip,
            )
        } else {
            // The width goes in as a plain dp number, and the row index comes from the table's
            // composition local.
            markedTableRow(content, row, tableWidth.value, style, o, LocalTableRowIndex.current)
        }
    }

// Narrow layouts stack the table cells, wider ones wrap them.
private fun readingTable(o: MarkdownRenderContext?): @Composable (MarkdownComponentModel) -> Unit = { model ->
    if (isNarrowLayout()) {
        StackedTable(model, o)
    } else {
        WrappingTable(model, o)
    }
}

// The first row is announced as the table header.
private fun tableCellSemantics(rowIndex: Int, columnIndex: Int): SemanticsPropertyReceiver.() -> Unit = {
    if (rowIndex == 0) {
        // Each cell takes one row and one column in the collection info.
        heading()
    }
    collectionItemInfo = CollectionItemInfo(rowIndex, 1, columnIndex, 1)
}

private fun headingSemantics(): SemanticsPropertyReceiver.() -> Unit = {
    heading()
}

private fun markLinkListener(
    range: LinkRange,
    onMarkClick: State<(AnswerMark) -> Unit>,
): LinkInteractionListener = LinkInteractionListener {
    // The callback is looked up on each click rather than when the listener is built.
    readMarkCallback(onMarkClick)(range.mark)
}

private fun ignoreTextLayout(): (TextLayoutResult) -> Unit = {}

// Draws every mark range; only the focused mark gets the animated highlight.
private fun drawMarkRanges(
    ranges: List<LinkRange>,
    textLayout: MutableState<TextLayoutResult?>,
    o: MarkdownRenderContext,
    focused: FocusedMark?,
    focusAnimation: Animatable<Float, AnimationVector1D>,
): DrawScope.() -> Unit = {
    val layout = readLayoutResult(textLayout)
    if (layout != null) {
        // Nothing is drawn until a text layout has been stored. Marks are compared by equality, so
        // every range of the focused mark gets the animated value and all other ranges draw with
        // 0.
        ranges.forEach { range ->
            drawMarkRange(
                this,
                layout,
                range,
                o.markStyle(range.mark),
                o.focusStyle(),
                if (focused?.mark == range.mark) focusAnimation.value else 0f,
            )
        }
    }
}

/**
 * This is written on every layout, so the draw pass measures mark ranges against the current text.
 */
private fun storeTextLayout(textLayout: MutableState<TextLayoutResult?>): (TextLayoutResult) -> Unit = {
    writeLayoutResult(textLayout, it)
}

// Url links that overlap a mark range get their link styles remapped.
private fun restyleMarkedLinks(
    ranges: List<LinkRange>,
): (AnnotatedString.Range<AnnotatedString.Annotation>) -> AnnotatedString.Range<AnnotatedString.Annotation> =
    { range ->
        val url = range.item as? LinkAnnotation.Url
        if (url != null && ranges.any { it.start < range.end && range.start < it.end }) {
            // Ranges are half-open, so a link that ends exactly where a mark starts does not count
            // as overlapping. The url and listener are kept and only the styles are remapped.
            AnnotatedString.Range<AnnotatedString.Annotation>(
                LinkAnnotation.Url(url.url, url.styles?.let { mapLinkStyles(it) }, url.linkInteractionListener),
                range.start,
                range.end,
            )
        } else {
            range
        }
    }
