package com.bravitro.engine.client.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.bravitro.engine.api.session.AnswerMark
import com.bravitro.engine.client.theme.AppTheme
import com.mikepenz.markdown.compose.components.MarkdownComponentModel
import com.mikepenz.markdown.compose.components.MarkdownComponents
import com.mikepenz.markdown.compose.elements.MarkdownTableHeader
import com.mikepenz.markdown.m3.Markdown
import com.mikepenz.markdown.m3.markdownColor
import com.mikepenz.markdown.m3.markdownTypography
import com.mikepenz.markdown.model.DefaultMarkdownAnimation
import com.mikepenz.markdown.model.MarkdownAnimations
import com.mikepenz.markdown.model.State
import com.mikepenz.markdown.model.markdownDimens
import com.mikepenz.markdown.model.markdownInlineContent
import com.mikepenz.markdown.model.markdownPadding
import org.intellij.markdown.ast.ASTNode

private const val ROTATION_DEGREES = 180
private val SPACING = 0.dp
/**
 * The lambda returns its receiver unchanged, so it adds no animation of its own.
 */
private val animations: MarkdownAnimations = DefaultMarkdownAnimation { this }

/**
 * Renders nothing for any model it is given.
 */
private val Empty: @Composable (MarkdownComponentModel) -> Unit =
    { _ ->
    }

/**
 * Markdown body in a column, with headings and body text taken from [theme]'s styles in [textFamily].
 */
@Composable
private fun DrawnMarkdownBody(
    modifier: Modifier,
    markdown: String,
    theme: AppTheme,
    onTertiaryLinkStyle: TextLinkStyles,
    blocks: MarkdownContentSource,
    alternateComponent: MarkdownComponents,
    textFamily: FontFamily,
    plainInlineText: Boolean,
    groupAnimation: Boolean,
) = Column(
    modifier = modifier,
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start,
) {
    val content = rememberSteadyMarkdownState(markdown)
    val markdownColors = markdownColor(text = MaterialTheme.colorScheme.onSurface)
    // Levels h3 to h6 share tertiaryStyle, so they look alike. Every non-heading element uses
    // bodyStyle, and textFamily is applied to each.
    val fontTypography = markdownTypography(
        h1 = withFontFamily(textFamily, theme.primaryStyle()),
        h2 = withFontFamily(textFamily, theme.secondaryStyle()),
        h3 = withFontFamily(textFamily, theme.tertiaryStyle()),
        h4 = withFontFamily(textFamily, theme.tertiaryStyle()),
        h5 = withFontFamily(textFamily, theme.tertiaryStyle()),
        h6 = withFontFamily(textFamily, theme.tertiaryStyle()),
        text = withFontFamily(textFamily, theme.bodyStyle()),
        paragraph = withFontFamily(textFamily, theme.bodyStyle()),
        ordered = withFontFamily(textFamily, theme.bodyStyle()),
        bullet = withFontFamily(textFamily, theme.bodyStyle()),
        list = withFontFamily(textFamily, theme.bodyStyle()),
        quote = withFontFamily(textFamily, theme.bodyStyle()),
        textLink = onTertiaryLinkStyle,
    )
    // The success slot swaps the default block rendering for AppearingBlocks, which receives
    // plainInlineText and groupAnimation.
    Markdown(
        state = content,
        colors = markdownColors,
        typography = fontTypography,
        padding = markdownPadding(block = 4.dp, list = 8.dp, indentList = 8.dp),
        dimens = markdownDimens(tableCellWidth = SPACING),
        annotator = blocks.linkStyles(),
        inlineContent = markdownInlineContent(blocks.inlineContent()),
        components = alternateComponent,
        animations = animations,
        success = { success, components, blockModifier ->
            AppearingBlocks(
                state = success,
                components = components,
                modifier = blockModifier,
                plainInlineText = plainInlineText,
                groupAnimation = groupAnimation,
            )
        },
    )
}

private fun handleLinkClick(
    passedLink: MutableState<String?>,
    currentUriHandler: UriHandler,
    onLinkClick: ((String) -> Unit)?,
    destination: String,
) {
    // The pending link is cleared before the destination opens, so the state is already null by
    // the time openLink runs, whatever openLink then does.
    passedLink.value = null
    openLink(destination, currentUriHandler, onLinkClick)
}

@Composable
private fun MarkdownLinks(
    links: List<String>,
    currentUriHandler: UriHandler,
    onLinkClick: ((String) -> Unit)?,
    pendingLink: MutableState<String?>,
    md: ColumnScope,
) = SourcesSheetContent(
    links = links,
    onLink = { handleLinkClick(pendingLink, currentUriHandler, onLinkClick, it) },
)

private fun dismissLinks(pendingLink: MutableState<String?>) {
    pendingLink.value = null
}

private fun dismissAnswerMark(markState: MutableState<AnswerMark?>) {
    markState.value = null
}

@Composable
private fun AnswerMarkSheet(mark: AnswerMark, md: ColumnScope) = AnswerMarkExplanation(mark)

/** Records a successfully parsed state in [MarkdownStateCache]. */
private fun cacheRenderedState(state: State) {
    // Only a Success state is stored. Loading and error states are never cached.
    if (state is State.Success) {
        MarkdownStateCache.store(state)
    }
}

/** Modifier that fades its content in on first show. */
private fun Modifier.fadingIn(): Modifier = composed {
    // remember keeps one Animatable across recompositions, so recomposing does not restart the
    // fade. The content starts at 0f, fully transparent.
    val fadeAlpha = remember { Animatable(0f) }
    // The Unit key runs the effect once each time the modifier enters composition. Leaving and
    // re-entering starts a new fade from 0.
    LaunchedEffect(Unit) {
        fadeAlpha.animateTo(1f, animationSpec = tween())
    }
    // Alpha is read inside the graphicsLayer lambda, so each animation frame updates only the
    // layer instead of recomposing the content.
    graphicsLayer { alpha = fadeAlpha.value }
}

/** Renders a table header cell; with a mark context it is drawn as a bold marked row. */
@Composable
private fun WrappingTable(
    md: MarkdownRenderContext?,
    builder: String,
    node: ASTNode,
    tableWidth: Dp,
    bodyStyle: TextStyle,
) = if (md == null) {
    // Int.MAX_VALUE lines with Clip let header text wrap over as many lines as it needs rather
    // than being cut short.
    MarkdownTableHeader(
        builder,
        node,
        tableWidth,
        bodyStyle,
        maxLines = Int.MAX_VALUE,
        overflow = TextOverflow.Clip,
    )
} else {
    // Only the marked row is bold; the plain header keeps bodyStyle as given.
    markedTableRow(
        builder,
        node,
        tableWidth,
        bodyStyle.copy(fontWeight = FontWeight.Bold),
        md,
        0,
    )
}
