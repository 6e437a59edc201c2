package com.bravitro.engine.client.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.CompositionLocalProvider
import com.bravitro.engine.api.common.Sources.SourceItem
import com.bravitro.engine.api.session.AnswerMark
import com.bravitro.engine.api.session.AnswerMarkKind
import com.bravitro.engine.client.theme.LocalAppTheme
import com.bravitro.engine.client.theme.LocalFontFamily
import com.bravitro.engine.client.theme.LocalReducedMotion
import com.bravitro.engine.client.theme.GlassModalBottomSheet
import com.mikepenz.markdown.compose.components.MarkdownComponentModel
import com.mikepenz.markdown.compose.components.markdownComponents
import com.mikepenz.markdown.model.DefaultMarkdownAnimation
import com.mikepenz.markdown.model.MarkdownAnimations

/**
 * Renders markdown [content] with answer marks and link handling, plus the sheets for a
 * selected mark and for a group of sources.
 */
@Composable
internal actual fun DrawnMarkdownBody(
    content: String,
    modifier: Modifier,
    onOpenFile: ((String) -> Unit)?,
    marks: List<AnswerMark>,
    focus: MarkSelection?,
    streaming: Boolean,
    sources: List<SourceItem>,
) {
    // Read here, outside the provider below, so this is the handler from the enclosing
    // composition; openLink and the sources sheet receive it directly rather than linkHandler.
    val uriHandler = LocalUriHandler.current
    val linkHandler =
        remember(uriHandler, onOpenFile) {
            // Remembered on both inputs, so a new onOpenFile or outer handler yields a new wrapper
            // that captures the current values.
            object : UriHandler {
                override fun openUri(uri: String) = openLink(uri, uriHandler, onOpenFile)
            }
        }
    // The mark currently open in the details sheet; null keeps it closed.
    val selectedMark = remember(content) { mutableStateOf<AnswerMark?>(null) }
    // The source rows shown in the sources sheet; null keeps it closed.
    val selectedSources = remember { mutableStateOf<List<SourceItem>?>(null) }

    // Streaming text goes through the formatter; committed text is only sanitized.
    val formatter = remember { MarkdownFormatter() }
    val processedContent =
        remember(content, streaming) {
            // Keyed on streaming too, so when streaming ends the same text is produced again
            // through sanitizeMarkdown.
            if (streaming) formatter.format(content) else sanitizeMarkdown(content)
        }

    val theme = LocalAppTheme.current
    val fontFamily = LocalFontFamily.current
    val colorScheme = MaterialTheme.colorScheme
    val linkColor = SpanStyle(color = colorScheme.primary)
    // Links take the body text colour with an underline; only the pressed, focused and hovered
    // states switch to the primary colour.
    val bodyStyle =
        withFontFamily(fontFamily, theme.bodyStyle()).copy(
            color = colorScheme.onSurface,
            textDecoration = TextDecoration.Underline,
        )
    val linkStyling =
        TextLinkStyles(
            style = bodyStyle.toSpanStyle(),
            pressedStyle = linkColor,
            focusedStyle = linkColor,
            hoveredStyle = linkColor,
        )

    val sourceMap = LocalSourceMap.current
    val textMeasurer = rememberTextMeasurer()
    val density = LocalDensity.current
    // The link sets depend only on the processed content, so they are recomputed only when it changes.
    val linkSetCache = remember { MarkdownContentSource.LinkSetCache() }
    val structuralSet = remember(processedContent) { linkSetCache.setFor(processedContent) }
    val linksToSuppress = remember(processedContent) { linkSetCache.inverseFor(processedContent) }
    // onViewSources only writes to a remembered state object, so it is left out of the keys.
    val contentSource =
        remember(linkStyling, textMeasurer, density, sources, sourceMap, structuralSet, linksToSuppress) {
            MarkdownContentSource(
                structuralLinkUrls = structuralSet,
                linksToSuppress = linksToSuppress,
                sourceMap = sourceMap,
                linkStyling = linkStyling,
                textMeasurer = textMeasurer,
                density = density,
                sourcesList = sources,
                onViewSources = { selectedSources.value = it },
            )
        }
    val reduceMotion = LocalReducedMotion.current
    // Mark colours are read during composition and used as keys below, so a theme change rebuilds
    // the render context.
    val unconfirmedUnderline = markColor(AnswerMarkKind.UNCONFIRMED)
    val contradictionTint = markColor(AnswerMarkKind.CONTRADICTED)
    val bodyContentAlpha = LocalContentAlpha.current

    // content is a key although the block does not read it, so new text always gets a fresh
    // context and, through it, fresh components.
    val renderContext =
        remember(
            marks,
            focus,
            unconfirmedUnderline,
            contradictionTint,
            reduceMotion,
            bodyContentAlpha,
            content,
        ) {
            if (marks.isEmpty()) {
                // Nothing to decorate.
                null
            } else {
                MarkdownRenderContext(
                    answerMarks = marks,
                    focusedMark = focus,
                    unconfirmedUnderline = unconfirmedUnderline,
                    contradictionTint = contradictionTint,
                    reduceMotion = reduceMotion,
                    contentAlpha = bodyContentAlpha,
                    showMarkDetails = { selectedMark.value = it },
                )
            }
        }
    // With marks present, headings and paragraphs are drawn through the mark-aware renderers.
    val components =
        remember(renderContext) {
            val context = renderContext
            if (context == null) {
                // Without marks, only paragraphs, tables and checkboxes are overridden; headings
                // keep the library defaults.
                markdownComponents(paragraph = paragraph, table = rowContent(null), checkbox = taskCheckbox)
            } else {
                markdownComponents(
                    paragraph = { drawParagraph(context, it.content, it.node, it.typography) },
                    table = rowContent(context),
                    checkbox = taskCheckbox,
                    heading1 = { drawHeading1(context, it.content, it.node, it.typography) },
                    heading2 = { drawHeading2(context, it.content, it.node, it.typography) },
                    heading3 = { drawHeading3(context, it.content, it.node, it.typography) },
                    heading4 = { drawHeading4(context, it.content, it.node, it.typography) },
                    heading5 = { drawHeading5(context, it.content, it.node, it.typography) },
                    heading6 = { drawHeading6(context, it.content, it.node, it.typography) },
                    setextHeading1 = { drawSetextHeading1(context, it.content, it.node, it.typography) },
                    setextHeading2 = { drawSetextHeading2(context, it.content, it.node, it.typography) },
                )
            }
        }

    // Links opened inside the renderer go through LocalUriHandler, so providing linkHandler
    // here routes them through openLink.
    CompositionLocalProvider(LocalUriHandler provides linkHandler) {
        DrawnMarkdownBody(
            modifier = modifier,
            processedContent = processedContent,
            theme = theme,
            linkStyling = linkStyling,
            contentSource = contentSource,
            components = components,
            fontFamily = fontFamily,
            streaming = streaming,
            reduceMotion = reduceMotion,
        )
    }

    // The sheet exists only while a mark is selected; dismissing clears the state, which removes
    // it on the next composition.
    selectedMark.value?.let { mark ->
        val dismiss = remember(selectedMark) { { selectedMark.value = null } }
        GlassModalBottomSheet(dismiss, Modifier.testTag("engine.document.flag_sheet")) {
            renderAnswerMark(mark, this)
        }
    }

    selectedSources.value?.let { rows ->
        val dismiss = remember { { selectedSources.value = null } }
        GlassModalBottomSheet(dismiss, Modifier.testTag("engine.markdown.source_group_sheet")) {
            // This call is outside the provider, so links opened from the sheet use the outer
            // handler.
            MarkdownLinks(rows, uriHandler, onOpenFile, selectedSources)
        }
    }
}

/**
 * Top-level lambdas keep one instance for the whole program, so the plain component set gets the
 * same paragraph and checkbox renderers every time it is built.
 */
private val paragraph: @Composable (MarkdownComponentModel) -> Unit = { MarkdownBodyNonWebLambdas.paragraphContent(it) }

private val taskCheckbox: @Composable (MarkdownComponentModel) -> Unit = { MarkdownBodyNonWebLambdas.taskCheckboxContent(it) }

private val markdownSpacing = 0.dp

/**
 * Returns the empty Modifier and ignores its receiver, so no text-size animation is applied.
 */
private val animations: MarkdownAnimations =
    DefaultMarkdownAnimation(animateTextSize = { Modifier })

private const val ROTATION_DEGREES = 180

private const val DIM_ALPHA = 0.28f

private const val FADE_MILLIS = 250

private const val SLIDE_MILLIS = 1100
