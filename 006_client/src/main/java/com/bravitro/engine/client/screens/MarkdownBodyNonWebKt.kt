/*
 * Renders answer markdown in Compose through the mikepenz Markdown library and draws answer marks
 * (dashed underlines, a pulsing highlight and clickable ranges) over paragraphs, headings and
 * table cells. The internal DrawnMarkdownBody prepares the text: the formatter while streaming,
 * sanitizing otherwise. It then builds the link annotator and, when marks exist, a
 * MarkdownRenderContext with mark-aware components, and hands everything to the private overload,
 * which sets typography and calls Markdown. Each mark-aware renderer goes through
 * rememberMarkedText, which finds every mark's plain text in the annotated string, adds a
 * clickable link per match and returns a modifier that draws the marks once the text is laid out.
 * Clicking a mark or a source group writes a state that opens the matching bottom sheet. Parsed
 * states go through MarkdownStateCache, so content already seen can be shown without waiting for a
 * new parse.
 */
package com.bravitro.engine.client.screens

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.CollectionItemInfo
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.collectionItemInfo
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.LinkInteractionListener
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.bravitro.engine.api.common.SourceFormatter
import com.bravitro.engine.api.session.AnswerMark
import com.bravitro.engine.api.session.AnswerMarkKind
import com.bravitro.engine.client.LocalDocumentTypography
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.UiKeys
import com.bravitro.engine.client.theme.DocumentTypography
import com.bravitro.engine.client.theme.GlassModalBottomSheet
import com.bravitro.engine.client.theme.LocalFontFamily
import com.bravitro.engine.client.theme.LocalReducedMotion
import com.bravitro.engine.client.theme.isStackedLayout
import com.mikepenz.markdown.annotator.AnnotatorSettings
import com.mikepenz.markdown.annotator.annotatorSettings
import com.mikepenz.markdown.annotator.buildMarkdownAnnotatedString
import com.mikepenz.markdown.compose.LocalMarkdownColors
import com.mikepenz.markdown.compose.LocalMarkdownDimens
import com.mikepenz.markdown.compose.LocalMarkdownInlineContent
import com.mikepenz.markdown.compose.MarkdownElement
import com.mikepenz.markdown.compose.components.MarkdownComponentModel
import com.mikepenz.markdown.compose.components.MarkdownComponents
import com.mikepenz.markdown.compose.components.markdownComponents
import com.mikepenz.markdown.compose.elements.LocalTableRowIndex
import com.mikepenz.markdown.compose.elements.MarkdownParagraph
import com.mikepenz.markdown.compose.elements.MarkdownTable
import com.mikepenz.markdown.compose.elements.MarkdownTableHeader
import com.mikepenz.markdown.compose.elements.MarkdownTableRow
import com.mikepenz.markdown.compose.elements.MarkdownText
import com.mikepenz.markdown.compose.elements.material.MarkdownBasicText
import com.mikepenz.markdown.m3.Markdown
import com.mikepenz.markdown.m3.markdownColor
import com.mikepenz.markdown.m3.markdownTypography
import com.mikepenz.markdown.model.DefaultMarkdownAnimation
import com.mikepenz.markdown.model.MarkdownAnimations
import com.mikepenz.markdown.model.State
import com.mikepenz.markdown.model.markdownDimens
import com.mikepenz.markdown.model.markdownInlineContent
import com.mikepenz.markdown.model.markdownPadding
import com.mikepenz.markdown.model.rememberMarkdownState
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import org.intellij.markdown.IElementType
import org.intellij.markdown.MarkdownTokenTypes
import org.intellij.markdown.ast.ASTNode
import org.intellij.markdown.ast.findChildOfType
import org.intellij.markdown.flavours.gfm.GFMElementTypes
import org.intellij.markdown.flavours.gfm.GFMFlavourDescriptor
import org.intellij.markdown.flavours.gfm.GFMTokenTypes
import org.intellij.markdown.parser.CancellationToken
import org.intellij.markdown.parser.MarkdownParser

/**
 * Shared animation set handed to every Markdown call; its modifier hook is routed through
 * identityModifier.
 */
private val animations: MarkdownAnimations = DefaultMarkdownAnimation { identityModifier(this) }

/** The mark chosen in the answer; [generation] grows with each pick, so picking the same mark again reveals it again. */
data class MarkSelection(val mark: AnswerMark, val generation: Int = 0)

/**
 * What the mark-aware renderers draw with: the answer's marks, the one in focus, the colour of
 * each kind of mark, and the handler that opens a mark's details.
 */
internal class MarkdownRenderContext(
    val answerMarks: List<AnswerMark>,
    val focusedMark: MarkSelection?,
    val unconfirmedUnderline: Color,
    val contradictionTint: Color,
    val reduceMotion: Boolean,
    val contentAlpha: Float,
    val showMarkDetails: (AnswerMark) -> Unit,
) {
    /**
     * CONTRADICTED marks take the contradiction tint; every other kind, UNCONFIRMED included,
     * takes the underline colour.
     */
    fun markStyle(mark: AnswerMark): Color =
        if (mark.kind == AnswerMarkKind.CONTRADICTED) contradictionTint else unconfirmedUnderline

    /** The underline's alpha: the body text's. */
    fun focusStyle(): Float = contentAlpha
}

/** Text with its marks laid in: the modifier draws them, [onTextLayout] feeds it the layout. */
private class MarkedText(
    val text: AnnotatedString,
    val modifier: Modifier,
    val isFlagged: Boolean,
    val onTextLayout: (TextLayoutResult) -> Unit,
)


/**
 * Draws the model as a plain library paragraph with no marks.
 */
private val composableRenderer: @Composable (model: MarkdownComponentModel) -> Unit =
    { model ->
        MarkdownParagraph(model.content, model.node)
    }

/**
 * Same plain paragraph rendering as composableRenderer.
 */
private val alternateComponent: @Composable (model: MarkdownComponentModel) -> Unit =
    { model ->
        MarkdownParagraph(model.content, model.node)
    }

/**
 * Each component model renders through the marked paragraph with the same captured marking context.
 */
private fun markedComponent(marking: MarkdownRenderContext): @Composable (MarkdownComponentModel) -> Unit =
    { model -> drawParagraph(marking, model) }


private const val DIM_ALPHA = 0.28f
/**
 * Glow timings used by revealSelection: the rise, the fall, and the hold between them (LOOP_MILLIS
 * is a Long because delay takes one).
 */
private const val FADE_MILLIS = 250
private const val SLIDE_MILLIS = 1_100
private const val LOOP_MILLIS = 1_200L
private const val ROTATION_DEGREES = 180

/**
 * Renders markdown [content] with answer marks and link handling, plus the sheets for a
 * selected mark and for a group of sources.
 */
@Composable
internal fun DrawnMarkdownBody(
    content: String,
    modifier: Modifier,
    onOpenFile: ((String) -> Unit)?,
    marks: List<AnswerMark>,
    focus: MarkSelection?,
    streaming: Boolean,
    sources: List<SourceFormatter.Entry>,
) {
    // Read outside the provider below, so this is the enclosing handler; linkHandler and the
    // sources sheet pass it to openLink rather than the overriding handler.
    val uriHandler = LocalUriHandler.current
    // Keyed on both inputs, so a new onOpenFile lambda rebuilds the wrapper instead of keeping a
    // stale one.
    val linkHandler =
        remember(uriHandler, onOpenFile) {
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
    // Toggling streaming off reprocesses the same text through sanitizeMarkdown, replacing the
    // formatter's output.
    val processedContent =
        remember(content, streaming) {
            if (streaming) formatter.render(content) else sanitizeMarkdown(content)
        }

    val theme = LocalDocumentTypography.current
    val fontFamily = LocalFontFamily.current
    val colorScheme = MaterialTheme.colorScheme
    val linkColor = SpanStyle(color = colorScheme.primary)
    // The underlined body style is the default look of links; pressed, focused and hovered links
    // swap to the primary colour.
    val bodyStyle =
        withFontFamily(fontFamily, theme.body).copy(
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

    val sourceMap = LocalIconUrls.current
    val textMeasurer = rememberTextMeasurer()
    val density = LocalDensity.current
    // The link sets depend only on the processed content, so they are recomputed only when it changes.
    val linkSetCache = remember { MarkdownLinks.SourceLinkScanner() }
    val structuralSet = remember(processedContent) { linkSetCache.collectAddresses(processedContent) }
    val linksToSuppress = remember(processedContent) { linkSetCache.collectMarkers(processedContent) }
    // Rebuilt whenever any styling, measuring or link input changes; onOpenGroup writes the
    // sources state, which opens the sources sheet further down.
    val contentSource =
        remember(linkStyling, textMeasurer, density, sources, sourceMap, structuralSet, linksToSuppress) {
            MarkdownLinks(
                addresses = structuralSet,
                markerRuns = linksToSuppress,
                icons = sourceMap,
                linkStyles = linkStyling,
                measurer = textMeasurer,
                density = density,
                sources = sources,
                onOpenGroup = { selectedSources.value = it },
            )
        }
    val reduceMotion = LocalReducedMotion.current
    // Each mark kind's colour comes from markColor and is passed to the context as a plain value.
    val unconfirmedUnderline = markColor(AnswerMarkKind.UNCONFIRMED)
    val contradictionTint = markColor(AnswerMarkKind.CONTRADICTED)
    val bodyContentAlpha = LocalContentAlpha.current

    // Keyed on content as well, so new content gets a fresh context whose showMarkDetails writes
    // into the selectedMark state that content also reset.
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
            // A null context makes the component set below fall back to the unmarked renderers.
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
            // Copied to a local so the null check smart-casts it for the branch below.
            val context = renderContext
            if (context == null) {
                // Without marks, paragraphs and checkboxes use the shared lambdas, tables use
                // readingTable(null), and headings keep the library defaults.
                markdownComponents(paragraph = paragraph, table = readingTable(null), checkbox = taskCheckbox)
            } else {
                markdownComponents(
                    paragraph = markedComponent(context),
                    table = readingTable(context),
                    checkbox = taskCheckbox,
                    heading1 = { drawHeading1(context, it) },
                    heading2 = { drawHeading2(context, it) },
                    heading3 = { drawHeading3(context, it) },
                    heading4 = { drawHeading4(context, it) },
                    heading5 = { drawHeading5(context, it) },
                    heading6 = { drawHeading6(context, it) },
                    setextHeading1 = { drawSetextHeading1(context, it) },
                    setextHeading2 = { drawSetextHeading2(context, it) },
                )
            }
        }

    // Links opened inside the renderer go through LocalUriHandler, so providing linkHandler
    // here routes them through openLink.
    CompositionLocalProvider(LocalUriHandler provides linkHandler) {
        // Calls the private overload; streaming becomes plainInlineText and reduced motion becomes
        // groupAnimation, and drawBlocks fades new blocks only when the first is true and the
        // second false.
        DrawnMarkdownBody(
            modifier = modifier,
            markdown = processedContent,
            theme = theme,
            onTertiaryLinkStyle = linkStyling,
            blocks = contentSource,
            alternateComponent = components,
            textFamily = fontFamily,
            plainInlineText = streaming,
            groupAnimation = reduceMotion,
        )
    }

    // The mark sheet exists only while a mark is selected; dismissing it writes null, which
    // removes it on the next composition.
    selectedMark.value?.let { mark ->
        val dismiss = remember(selectedMark) { { selectedMark.value = null } }
        GlassModalBottomSheet(dismiss, Modifier.testTag("engine.document.flag_sheet")) {
            AnswerMarkSheet(mark, this)
        }
    }

    // Rows come from onOpenGroup in MarkdownLinks; opening a row clears this state before the link
    // is followed, which closes the sheet.
    selectedSources.value?.let { rows ->
        val dismiss = remember { { selectedSources.value = null } }
        GlassModalBottomSheet(dismiss, Modifier.testTag("engine.markdown.source_group_sheet")) {
            MarkdownLinks(rows, uriHandler, onOpenFile, selectedSources, this)
        }
    }
}

/**
 * Default paragraph renderer, used when no marks are present.
 */
private val paragraph: @Composable (MarkdownComponentModel) -> Unit = { MarkdownBodyNonWebLambdas.paragraphContent(it) }

/**
 * Task-list checkbox renderer, shared by both component sets.
 */
private val taskCheckbox: @Composable (MarkdownComponentModel) -> Unit = { MarkdownBodyNonWebLambdas.taskCheckboxContent(it) }

private val markdownSpacing = 0.dp

private const val APPEAR_DURATION_MS = 180

/**
 * Returns a markdown parse state that stays steady across content updates by merging fresh parses
 * with a cached success and caching each success shown.
 */
@Composable
internal fun rememberSteadyMarkdownState(content: String): State {
    // Remembered without a key, so the cache is read only for the content seen at first
    // composition.
    val cached = remember { MarkdownStateCache.get(content) }
    // Parses immediately only when nothing is cached for this content yet.
    val raw by rememberMarkdownState(
        content,
        retainState = true,
        immediate = cached == null,
    ).state.collectAsState()
    // The merger is built once around the cached state; merge runs on every recomposition with the
    // latest raw state.
    val merger = remember { MarkdownStateMerger(cached) }
    val state = merger.merge(raw)
    // Runs only after a composition is applied, so only states actually shown are written to the
    // cache.
    SideEffect {
        cacheRenderedState(state)
    }
    return state
}


// Fades in blocks appended after the first composition; the blocks present when this
// was first composed are shown without the fade.
@Composable
private fun AppearingBlocks(
    state: State.Success,
    components: MarkdownComponents,
    modifier: Modifier,
    fade: Boolean,
) {
    // Block count at first composition; only later indices fade. Example: 3 blocks at first, then
    // streaming adds 2, so indices 3 and 4 fade in.
    val keepStableCount = remember { state.node.children.size }
        Column(modifier = modifier) {
            // Each top-level block gets its own Column, so the fade modifier applies to one block
            // at a time.
            state.node.children.forEachIndexed { index, child ->
                Column(modifier = if (fade && index >= keepStableCount) Modifier.fadingIn() else Modifier) {
                    MarkdownElement(
                        node = child,
                        components = components,
                        content = state.content,
                    )
                }
            }
        }
}


// Full-width table whose header and rows are rendered with the given marking.
@Composable
private fun WrappingTable(model: MarkdownComponentModel, marking: MarkdownRenderContext?) {
    // Full-width wrapping table; the header goes through the header overload of WrappingTable and
    // body rows through wrappingTableRow, both with the same marking.
    Box(modifier = Modifier.fillMaxWidth().testTag("engine.markdown.table_grid")) {
        MarkdownTable(model.content, model.node, model.typography.table,
            headerBlock = { content, node, tableWidth, style -> WrappingTable(marking, content, node, tableWidth, style) },
            rowBlock = { content, node, tableWidth, style -> wrappingTableRow(marking)(content, node, tableWidth, style) },
        )
    }
}


// Wrapped in `composed` so each block keeps its own fade progress.
private fun Modifier.fadingIn(): Modifier = this.composed {
    // Remembered inside composed, so each block that carries the modifier owns its own progress
    // value.
    val progress = remember { Animatable(0f) }
    // Keyed on Unit, so the fade runs once per block and a recomposition does not restart it.
    LaunchedEffect(Unit) {
        progress.animateTo(1f, animationSpec = tween(APPEAR_DURATION_MS))
    }
    // Alpha is read inside the graphics layer, so each animation frame updates only the layer, not
    // the composition.
    this.graphicsLayer { alpha = progress.value }
}

/**
 * One table row whose cells are drawn with marks; the header overload calls it with rowIndex 0.
 */
@Composable
private fun MarkedTableRow(
    content: String,
    row: ASTNode,
    tableWidth: Dp,
    style: TextStyle,
    marking: MarkdownRenderContext,
    rowIndex: Int,
) {
    val settings = annotatorSettings()
    val tableCellPadding = LocalMarkdownDimens.current.tableCellPadding
    val inlineContent = LocalMarkdownInlineContent.current.inlineContent

    // The row is at least the table's width, so narrow content still spans the table.
    Row(
        modifier = Modifier
            .widthIn(min = tableWidth)
            // The first row stretches its cells to the tallest one.
            .then(if (rowIndex == 0) Modifier.height(IntrinsicSize.Max) else Modifier),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only CELL children are cells; every cell gets weight 1, so columns share the row's width
        // equally.
        row.children
            .filter { it.type == GFMTokenTypes.CELL }
            .forEachIndexed { columnIndex, cell ->
                Column(
                    modifier = Modifier
                        .padding(tableCellPadding)
                        .weight(1f)
                        .semantics(properties = tableCellSemantics(rowIndex, columnIndex)),
                ) {
                    // The row style is pushed before the cell markup and popped after it, so
                    // inline styles such as bold nest inside it.
                    MarkedBasicText(
                        buildAnnotatedString {
                            pushStyle(style.toSpanStyle())
                            buildMarkdownAnnotatedString(content, cell, settings)
                            pop()
                        },
                        style,
                        marking,
                        inlineContent,
                    )
                }
            }
    }
}

/**
 * Renders a table as a column of cards, one card per row; each non-empty cell is
 * prefixed with its column header when there is one.
 */
@Composable
private fun StackedTable(model: MarkdownComponentModel, marking: MarkdownRenderContext?) {
    // Draws each body row as a card of label-prefixed cells for stacked layouts.
    val annotatorSettings = annotatorSettings()
    val di = LocalSpacing.current
    val skinDescription = MaterialTheme.colorScheme.onSurfaceVariant
    // The table is parsed once per node and content rather than on every recomposition.
    val tableRows = remember(model.node, model.content) {
        parseTable(model.content, model.node, annotatorSettings)
    }
    // A table with no body rows, such as a header-only one, falls back to the wrapping layout.
    if (tableRows.rows.isEmpty()) {
        WrappingTable(model, marking)
        return
    }
    val typo = model.typography.table
    val dimensions = LocalMarkdownDimens.current
    val cornerSize = RoundedCornerShape(dimensions.tableCornerSize)
    val colors = LocalMarkdownColors.current
    val surfaceColor = colors.tableBackground
    val inlineContents = LocalMarkdownInlineContent.current

    val appliedModifier = Modifier
        .fillMaxWidth()
        .testTag("engine.markdown.table_stacked")

    androidx.compose.foundation.layout.Column (
        modifier = appliedModifier,
        verticalArrangement = Arrangement.spacedBy(di.stackGap),
        horizontalAlignment = Alignment.Start,
    ) {
        // One card per body row, filled with the table background inside the rounded corner shape.
        tableRows.rows.forEachIndexed { rowIndex, cells ->
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag(UiKeys.markdownTableStackedRowKey(rowIndex))
                    .background(surfaceColor, cornerSize)
                    .padding(horizontal = di.cardHorizontal, vertical = di.cardVertical),
                verticalArrangement = Arrangement.spacedBy(di.itemGap),
                horizontalAlignment = Alignment.Start,
            ) {
                // Cells left empty after trimming in annotateTableCells are skipped, so
                // whitespace-only cells take no space.
                cells.forEachIndexed { columnIndex, cell ->
                    if (cell.isEmpty()) return@forEachIndexed
                    // A row can have more cells than the header; missing headers give null and no
                    // label.
                    val label = tableRows.headers.getOrNull(columnIndex)
                    val content = buildAnnotatedString {
                        // Titled tables bold the first cell as the card's title. Example: headers
                        // Name, Age with row Ada, 36 give a dimmed "Name: " then bold "Ada", then
                        // "Age: 36".
                        if (tableRows.titled && columnIndex == 0) {
                            if (!label.isNullOrEmpty()) {
                                withStyle(
                                    SpanStyle(
                                        color = skinDescription,
                                    ),
                                ) {
                                    append(label)
                                    append(": ")
                                }
                            }
                            withStyle(
                                SpanStyle(
                                    fontWeight = FontWeight.Bold,
                                ),
                            ) {
                                append(cell)
                            }
                        } else if (label.isNullOrEmpty()) {
                            append(cell)
                        } else {
                            withStyle(
                                SpanStyle(
                                    color = skinDescription,
                                ),
                            ) {
                                append(label)
                                append(": ")
                            }
                            append(cell)
                        }
                    }
                    // Without marks the cell is drawn as plain library text.
                    if (marking == null) {
                        MarkdownBasicText(
                            content,
                            typo,
                            inlineContent = inlineContents.inlineContent,
                        )
                    } else {
                        MarkedBasicText(
                            content,
                            typo,
                            marking,
                            inlineContents.inlineContent,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Collects the header cells, the body rows, and whether every row's first cell reads as a label.
 */
private fun parseTable(content: String, node: ASTNode, settings: AnnotatorSettings): MarkdownTable {
    val header = node.findChildOfType(GFMElementTypes.HEADER)?.let { annotateTableCells(content, settings, it) }
        ?: emptyList()
    // Only ROW children are body rows; the header is taken separately above.
    val rows = node.children
        .filter { it.type == GFMElementTypes.ROW }
        .map { annotateTableCells(content, settings, it) }
    // True only when there are rows and every row's first cell contains a letter.
    val labelledRows = rows.isNotEmpty() && rows.all { row ->
        row.firstOrNull()?.text?.any { it.isLetter() } == true
    }
    // Example: first cells "Paris" and "Rome" give true; one first cell "42" gives false, since no
    // row may lack a letter.
    return MarkdownTable(header, rows, labelledRows)
}

/**
 * Renders a paragraph or heading through rememberMarkedText, adding heading semantics or paragraph
 * test tags as requested.
 */
@Composable
private fun MarkedMarkdownText(
    model: MarkdownComponentModel,
    style: TextStyle,
    contentChildType: IElementType?,
    marking: MarkdownRenderContext,
    heading: Boolean = false,
    paragraph: Boolean = false,
) {
    val settings = annotatorSettings()
    // Headings pass their content child type, so heading syntax outside that child is not
    // annotated; with no type or no such child the whole node is used.
    val node = contentChildType?.let { model.node.findChildOfType(it) } ?: model.node
    val styled = buildAnnotatedString {
        pushStyle(style.toSpanStyle())
        buildMarkdownAnnotatedString(model.content, node, settings)
        pop()
    }
    // Marks are found in the styled string, which is the same text that is laid out and drawn.
    val marked = rememberMarkedText(styled, marking)
    val headingModifier = if (heading) Modifier.semantics { this.heading() } else Modifier
    // Paragraph tags tell flagged paragraphs, with at least one mark found, apart from plain ones.
    val modifier = marked.modifier
        .then(headingModifier)
        .then(
            if (!paragraph) {
                Modifier
            } else {
                Modifier.testTag(
                    if (marked.isFlagged) "engine.markdown.paragraph.flagged" else "engine.markdown.paragraph"
                )
            }
        )
    // Only the layout result is forwarded to the mark drawing; the second callback argument is
    // ignored.
    MarkdownText(
        marked.text,
        model.node,
        modifier,
        style,
        { result, _ -> marked.onTextLayout(result) },
        model.content,
    )
}

/**
 * Draws a table cell's annotated text with its marks laid in.
 */
@Composable
private fun MarkedBasicText(
    text: AnnotatedString,
    style: TextStyle,
    marking: MarkdownRenderContext,
    inlineContent: Map<String, InlineTextContent>,
) {
    val marked = rememberMarkedText(text, marking)
    MarkdownBasicText(
        marked.text,
        style,
        marked.modifier,
        inlineContent = inlineContent,
        onTextLayout = marked.onTextLayout,
    )
}

/**
 * Character ranges for marks, found by their plain text (markdown syntax ignored). A mark whose
 * text isn't found is dropped; found marks become clickable links with a drawn underline.
 */
@Composable
private fun rememberMarkedText(styled: AnnotatedString, marking: MarkdownRenderContext): MarkedText {
    // Uses the same annotator settings as the callers, so compileMarkRegex reduces mark text the
    // way the rendered text was built.
    val settings = annotatorSettings()
    // Each mark matches only its first occurrence; end is exclusive, so a match over characters 10
    // to 14 becomes MarkRange(10, 15).
    val ranges = remember(styled.text, marking.answerMarks) {
        marking.answerMarks.mapNotNull { mark ->
            compileMarkRegex(mark.text, settings)?.find(styled.text)?.let { result ->
                MarkRange(mark, result.range.first, result.range.last + 1)
            }
        }
    }
    // The click lambdas stored in the built text call the latest handler through this state, so a
    // new handler does not force rebuilding the text.
    val onMarkClick by rememberUpdatedState(marking.showMarkDetails)
    // Rebuilt only when the styled text or the found ranges change.
    val text = remember(styled, ranges) {
        if (ranges.isEmpty()) {
            styled
        } else {
            buildAnnotatedString {
                // URL links that overlap a mark lose their underline, so the mark's dashed
                // underline is the only one drawn over that text.
                append(styled.mapAnnotations(restyleMarkedLinks(ranges)))
                // Each found mark gets its own clickable link, tagged by its position in ranges.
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
    // Filled by onTextLayout and read by both the drawing and revealSelection; null until the
    // first layout.
    val layoutResult = remember { mutableStateOf<TextLayoutResult?>(null) }
    val requester = remember { BringIntoViewRequester() }
    val pulse = remember { Animatable(0f) }
    val density = LocalDensity.current
    // Only a selection whose mark was found in this text is acted on here.
    val activeSelection = marking.focusedMark?.takeIf { selection ->
        ranges.any { it.mark == selection.mark }
    }
    // MarkSelection is a data class with a generation, so picking the same mark again changes the
    // key and the reveal runs again.
    LaunchedEffect(activeSelection) {
        revealSelection(activeSelection, ranges, density, requester, marking, pulse, layoutResult)
    }
    // The effect above is still launched; with no ranges its selection is null, so it only resets
    // the glow.
    if (ranges.isEmpty()) {
        return MarkedText(styled, Modifier, false) {}
    }
    // The draw lambda reads the layout state and the pulse value, so either change redraws the
    // marks.
    return MarkedText(
        text,
        Modifier
            .bringIntoViewRequester(requester)
            .drawBehind(drawMarkRanges(ranges, layoutResult, marking, activeSelection, pulse)),
        true,
    ) { layoutResult.value = it }
}

/**
 * Brings the selected mark into view once its text is laid out, then makes its highlight glow: up
 * over FADE_MILLIS, held for LOOP_MILLIS, down over SLIDE_MILLIS. With reduced motion the glow is
 * shown at once and kept. No selection clears the glow.
 */
private suspend fun revealSelection(
    selection: MarkSelection?,
    ranges: List<MarkRange>,
    density: Density,
    requester: BringIntoViewRequester,
    marking: MarkdownRenderContext,
    pulse: Animatable<Float, AnimationVector1D>,
    layoutResult: MutableState<TextLayoutResult?>,
) {
    // No selection, or none matching a found range, resets the glow and stops.
    val range = ranges.firstOrNull { it.mark == selection?.mark } ?: return pulse.snapTo(0f)
    // Suspends until a layout is present; a layout kept from an earlier pass satisfies it at once.
    val layout = snapshotFlow { layoutResult.value }.filterNotNull().first()
    // Scrolling is skipped when the laid-out text is shorter than the range.
    if (range.end <= layout.layoutInput.text.length) {
        val margin = with(density) { 24.dp.toPx() }
        val first = layout.getBoundingBox(range.start)
        // The rectangle runs from the first character's top to the last character's bottom, padded
        // by the 24dp margin each way; its sides come from the first character only.
        requester.bringIntoView(Rect(first.left, first.top - margin, first.right, layout.getBoundingBox(range.end - 1).bottom + margin))
    }
    // With reduced motion the glow is switched fully on and stays on.
    if (marking.reduceMotion) return pulse.snapTo(1f)
    // Snapping to zero first restarts the glow from dark when the same mark is picked again; a new
    // key cancels this coroutine mid-animation.
    pulse.snapTo(0f)
    pulse.animateTo(1f, tween(FADE_MILLIS))
    delay(LOOP_MILLIS)
    pulse.animateTo(0f, tween(SLIDE_MILLIS))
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
    // Empty ranges, and ranges beyond the laid-out text, draw nothing.
    if (range.end <= range.start || range.end > result.layoutInput.text.length) return
    val stroke = 1.5.dp.toPx()
    // Gap between underline dots.
    val nubInsetMarks = 3.dp.toPx()
    val firstLine = result.getLineForOffset(range.start)
    // end is exclusive, so the last marked character is at end - 1.
    val lastLine = result.getLineForOffset(range.end - 1)

    // Each line the range touches gets its own underline segment.
    for (line in firstLine..lastLine) {
        val lineStart = max(range.start, result.getLineStart(line))
        // visibleEnd excludes trailing whitespace, so segments stop at the last visible character
        // of the line.
        val lineEnd = min(range.end, result.getLineEnd(line, visibleEnd = true))
        // A line where the range covers only trailing whitespace is skipped.
        if (lineEnd <= lineStart) continue

        val startBox = result.getBoundingBox(lineStart)
        val endBox = result.getBoundingBox(lineEnd - 1)
        // Taking min and max of both boxes keeps left of right even when the start box lies right
        // of the end box, as in right-to-left text.
        val left = min(startBox.left, endBox.left)
        val right = max(startBox.right, endBox.right)
        val lineTop = result.getLineTop(line)
        val lineBottom = result.getLineBottom(line)
        // The highlight is 2dp wider than the text on each side; its alpha is 0.28 times glow, so
        // glow 0.5 gives 0.14.
        if (glow > 0f) {
            drawRoundRect(
                color.copy(alpha = 0.28f * glow),
                topLeft = Offset(left - 2.dp.toPx(), lineTop),
                size = Size(right - left + 4.dp.toPx(), lineBottom - lineTop),
                cornerRadius = CornerRadius(4.dp.toPx())
            )
        }
        val baseline = result.getLineBaseline(line)
        // The underline sits 3dp below the baseline but is clamped half a stroke above the line
        // bottom, so the stroke stays inside the line.
        val underlineY = minOf(baseline + 3.dp.toPx(), lineBottom - stroke / 2)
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
    wordsToRegex(BLOCK_PREFIX.replace(input, "").extractPlainText(settings))

/** Renders markdown to its plain text, with whitespace runs collapsed to single spaces. */
private fun String.extractPlainText(settings: AnnotatorSettings): String {
    // Sanitized the same way as committed body text before parsing.
    val safeMarkdown = sanitizeMarkdown(this)
    val flavour = GFMFlavourDescriptor()
    val markdownParser = MarkdownParser(flavour, true, CancellationToken.NonCancellable)
    val parsedTree = markdownParser.buildMarkdownTreeFromString(safeMarkdown!!)
    // Annotated with the caller's settings and only the text kept, so the result matches the
    // characters of the rendered string.
    val plainText = buildAnnotatedString {
        buildMarkdownAnnotatedString(safeMarkdown, parsedTree, settings)
    }.text
    // Example: "a\n  b " becomes "a b", so line breaks in mark text don't hinder matching.
    return plainText.replace(WHITESPACE_RUN, " ").trim()
}


@Composable
private fun drawParagraph(context: MarkdownRenderContext, model: MarkdownComponentModel)
{
	// Paragraphs annotate their whole node and ask for paragraph test tags.
	MarkedMarkdownText(model, model.typography.paragraph, null, context, false, true, )
}

@Composable
private fun drawHeading1(context: MarkdownRenderContext, model: MarkdownComponentModel)
{
	// ATX headings annotate only their ATX_CONTENT child and carry heading semantics; drawHeading2
	// to drawHeading6 do the same with their own style.
	MarkedMarkdownText(model, model.typography.h1, MarkdownTokenTypes.ATX_CONTENT, context, true, )
}

@Composable
private fun drawHeading2(context: MarkdownRenderContext, model: MarkdownComponentModel)
{
	MarkedMarkdownText(model, model.typography.h2, MarkdownTokenTypes.ATX_CONTENT, context, true, )
}

@Composable
private fun drawHeading3(context: MarkdownRenderContext, model: MarkdownComponentModel)
{
	MarkedMarkdownText(model, model.typography.h3, MarkdownTokenTypes.ATX_CONTENT, context, true, )
}

@Composable
private fun drawHeading4(context: MarkdownRenderContext, model: MarkdownComponentModel)
{
	MarkedMarkdownText(model, model.typography.h4, MarkdownTokenTypes.ATX_CONTENT, context, true, )
}

@Composable
private fun drawHeading5(context: MarkdownRenderContext, model: MarkdownComponentModel)
{
	MarkedMarkdownText(model, model.typography.h5, MarkdownTokenTypes.ATX_CONTENT, context, true, )
}

@Composable
private fun drawHeading6(context: MarkdownRenderContext, model: MarkdownComponentModel)
{
	MarkedMarkdownText(model, model.typography.h6, MarkdownTokenTypes.ATX_CONTENT, context, true, )
}

@Composable
private fun drawSetextHeading1(context: MarkdownRenderContext, model: MarkdownComponentModel)
{
	// Setext headings annotate only their SETEXT_CONTENT child; drawSetextHeading2 does the same
	// with the h2 style.
	MarkedMarkdownText(model, model.typography.h1, MarkdownTokenTypes.SETEXT_CONTENT, context, true, )
}

@Composable
private fun drawSetextHeading2(context: MarkdownRenderContext, model: MarkdownComponentModel)
{
	MarkedMarkdownText(model, model.typography.h2, MarkdownTokenTypes.SETEXT_CONTENT, context, true, )
}

private fun removeUnderline(style: SpanStyle?): SpanStyle?
{
	// A null style stays null; otherwise only the decoration is dropped.
	return style?.copy(textDecoration = TextDecoration.None)
}

/**
 * Drops the underline from the link's default, focused, hovered and pressed styles alike.
 */
private fun TextLinkStyles.mapLinkStyles(): TextLinkStyles = TextLinkStyles(removeUnderline(style), removeUnderline(focusedStyle), removeUnderline(hoveredStyle), removeUnderline(pressedStyle))

private fun withFontFamily(family: FontFamily, style: TextStyle): TextStyle
{
	return style.copy(fontFamily = family)
}

@Composable
private fun drawBlocks(
	animated: Boolean,
	finished: Boolean,
	success: State.Success,
	components: MarkdownComponents,
	modifier: Modifier,
)
{
	// Blocks fade in only while animated is true and finished is false; the caller passes
	// streaming and reduced motion.
	AppearingBlocks(success, components, modifier, animated && !finished, )
}

private fun readAnswerMark(state: MutableState<AnswerMark>): AnswerMark
{
	return state.value
}

private fun updateAnswerMark(state: MutableState<AnswerMark>, mark: AnswerMark)
{
	state.value = mark
}

// Annotates each table cell of the row and trims surrounding whitespace.
private fun annotateTableCells(s: String, settings: AnnotatorSettings, node: ASTNode): List<AnnotatedString>
{
	val cells = node.children.filter { it.type == GFMTokenTypes.CELL }
	return cells.map { cell ->
		buildAnnotatedString { buildMarkdownAnnotatedString(s, cell, settings) }
			.let { text ->
				val first = text.text.indexOfFirst { !it.isWhitespace() }
				// Trimmed by index, so spans are kept; "  a b " becomes "a b", and a
				// whitespace-only cell becomes an empty string.
				if (first < 0) AnnotatedString("") else text.subSequence(first, text.text.indexOfLast { !it.isWhitespace() } + 1)
			}
	}
}

private fun readLayoutResult(state: MutableState<TextLayoutResult?>): TextLayoutResult?
{
	return state.value
}

private fun writeLayoutResult(state: MutableState<TextLayoutResult?>, result: TextLayoutResult?)
{
	state.value = result
}

private fun readMarkdownState(state: androidx.compose.runtime.State<State>): State
{
	return state.value
}

private fun readMarkCallback(state: androidx.compose.runtime.State<((AnswerMark) -> Unit)?>): ((AnswerMark) -> Unit)?
{
	return state.value
}

private fun writeAnswerMark(state: MutableState<AnswerMark>, mark: AnswerMark)
{
	updateAnswerMark(state, mark)
}

private fun writeList(state: MutableState<List<AnnotatedString?>?>, list: List<AnnotatedString?>)
{
	state.value = list
}

/**
 * Passed as the table cell width in markdownDimens.
 */
private val SPACING = 0.dp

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
    theme: DocumentTypography,
    onTertiaryLinkStyle: TextLinkStyles,
    blocks: MarkdownLinks,
    alternateComponent: MarkdownComponents,
    textFamily: FontFamily,
    plainInlineText: Boolean,
    groupAnimation: Boolean,
) = Column(
    modifier = modifier,
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start,
) {
    // The state comes through rememberSteadyMarkdownState, so cached content can show before a new
    // parse finishes.
    val content = rememberSteadyMarkdownState(markdown)
    val markdownColors = markdownColor(text = MaterialTheme.colorScheme.onSurface)
    // h4 to h6 reuse the h3 style; every style is switched to textFamily.
    val fontTypography = markdownTypography(
        h1 = withFontFamily(textFamily, theme.h1),
        h2 = withFontFamily(textFamily, theme.h2),
        h3 = withFontFamily(textFamily, theme.h3),
        h4 = withFontFamily(textFamily, theme.h3),
        h5 = withFontFamily(textFamily, theme.h3),
        h6 = withFontFamily(textFamily, theme.h3),
        text = withFontFamily(textFamily, theme.body),
        paragraph = withFontFamily(textFamily, theme.body),
        ordered = withFontFamily(textFamily, theme.body),
        bullet = withFontFamily(textFamily, theme.body),
        list = withFontFamily(textFamily, theme.body),
        quote = withFontFamily(textFamily, theme.body),
        textLink = onTertiaryLinkStyle,
    )
    // The success slot replaces the library's block rendering with drawBlocks, which adds the fade
    // for appended blocks.
    Markdown(
        state = content,
        colors = markdownColors,
        typography = fontTypography,
        padding = markdownPadding(block = 4.dp, list = 8.dp, indentList = 8.dp),
        dimens = markdownDimens(tableCellWidth = SPACING),
        annotator = blocks.annotator,
        inlineContent = markdownInlineContent(blocks.inlineContents),
        components = alternateComponent,
        animations = animations,
        success = { success, components, blockModifier ->
            // Appended blocks fade in while the text streams, unless motion is reduced.
            drawBlocks(plainInlineText, groupAnimation, success, components, blockModifier)
        },
    )
}

private fun handleLinkClick(
    passedLink: MutableState<List<SourceItem>?>,
    currentUriHandler: UriHandler,
    onLinkClick: ((String) -> Unit)?,
    destination: String,
) {
    // The sheet is closed before the link opens.
    passedLink.value = null
    openLink(destination, currentUriHandler, onLinkClick)
}

@Composable
private fun MarkdownLinks(
    links: List<SourceItem>,
    currentUriHandler: UriHandler,
    onLinkClick: ((String) -> Unit)?,
    pendingLink: MutableState<List<SourceItem>?>,
    md: ColumnScope,
) = SourcesSheetContent(
    items = links,
    onOpen = { handleLinkClick(pendingLink, currentUriHandler, onLinkClick, it) },
)

private fun dismissLinks(pendingLink: MutableState<List<SourceItem>?>) {
    // Closing the sources sheet is the same as never having opened it.
    pendingLink.value = null
}

private fun dismissAnswerMark(markState: MutableState<AnswerMark?>) {
    // A null mark closes the details sheet.
    markState.value = null
}

@Composable
private fun AnswerMarkSheet(mark: AnswerMark, md: ColumnScope) = MarkExplanation(mark)

/** Records a successfully parsed state in [MarkdownStateCache]. */
private fun cacheRenderedState(state: State) {
    // Only successful parses are cached; loading and error states are dropped.
    if (state is State.Success) {
        MarkdownStateCache.put(state)
    }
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
    // Without marks the header uses the library cell, with unlimited lines and no ellipsis.
    MarkdownTableHeader(
        builder,
        node,
        tableWidth,
        bodyStyle,
        maxLines = Int.MAX_VALUE,
        overflow = TextOverflow.Clip,
    )
} else {
    // With marks the header is drawn bold as row 0, which gives its cells heading semantics.
    MarkedTableRow(
        builder,
        node,
        tableWidth,
        bodyStyle.copy(fontWeight = FontWeight.Bold),
        md,
        0,
    )
}

private const val ANIMATION_DURATION_MS = 180


// Row content of a wrapping table; with a render context the row is drawn with its marks.
private fun wrappingTableRow(o: MarkdownRenderContext?): @Composable (String, ASTNode, Dp, TextStyle) -> Unit =
    { content, row, tableWidth, style ->
        if (o == null) {
            // Without marks rows use the library renderer, with unlimited lines and no ellipsis.
            MarkdownTableRow(
                content,
                row,
                tableWidth,
                style,
                maxLines = Int.MAX_VALUE,
                overflow = TextOverflow.Clip,
            )
        } else {
            // The row index comes from LocalTableRowIndex and feeds the cell semantics.
            MarkedTableRow(content, row, tableWidth, style, o, LocalTableRowIndex.current)
        }
    }

// Narrow layouts stack the table cells, wider ones wrap them.
private fun readingTable(o: MarkdownRenderContext?): @Composable (MarkdownComponentModel) -> Unit = { model ->
    if (isStackedLayout()) {
        StackedTable(model, o)
    } else {
        WrappingTable(model, o)
    }
}

// The first row is announced as the table header.
private fun tableCellSemantics(rowIndex: Int, columnIndex: Int): SemanticsPropertyReceiver.() -> Unit = {
    if (rowIndex == 0) {
        // Row 0 is marked as a heading; every cell reports its row and column, each spanning one.
        heading()
    }
    collectionItemInfo = CollectionItemInfo(rowIndex, 1, columnIndex, 1)
}

private fun headingSemantics(): SemanticsPropertyReceiver.() -> Unit = {
    heading()
}

private fun markLinkListener(
    range: MarkRange,
    onMarkClick: androidx.compose.runtime.State<(AnswerMark) -> Unit>,
): LinkInteractionListener = LinkInteractionListener {
    // The callback is read at click time, so the handler current then is the one called.
    readMarkCallback(onMarkClick)?.invoke(range.mark)
}

/**
 * Layout callback that discards its result.
 */
private fun ignoreTextLayout(): (TextLayoutResult) -> Unit = {}

// Draws every mark range; only the focused mark gets the animated highlight.
private fun drawMarkRanges(
    ranges: List<MarkRange>,
    textLayout: MutableState<TextLayoutResult?>,
    o: MarkdownRenderContext,
    focused: MarkSelection?,
    focusAnimation: Animatable<Float, AnimationVector1D>,
): DrawScope.() -> Unit = {
    val layout = readLayoutResult(textLayout)
    if (layout != null) {
        // Nothing is drawn until a layout exists; only the focused mark takes the pulse value, and
        // the rest get zero glow.
        ranges.forEach { range ->
            drawMarkRange(
                layout,
                range,
                o.markStyle(range.mark),
                o.focusStyle(),
                if (focused?.mark == range.mark) focusAnimation.value else 0f,
            )
        }
    }
}

private fun storeTextLayout(textLayout: MutableState<TextLayoutResult?>): (TextLayoutResult) -> Unit = {
    writeLayoutResult(textLayout, it)
}

// Url links that overlap a mark range get their link styles remapped.
private fun restyleMarkedLinks(
    ranges: List<MarkRange>,
): (AnnotatedString.Range<out AnnotatedString.Annotation>) -> AnnotatedString.Range<out AnnotatedString.Annotation> =
    { range ->
        val url = range.item as? LinkAnnotation.Url
        if (url != null && ranges.any { it.start < range.end && range.start < it.end }) {
            // Half-open overlap test: a mark at [5, 10) overlaps a link at [9, 12) but not one at
            // [10, 12).
            AnnotatedString.Range<AnnotatedString.Annotation>(
                LinkAnnotation.Url(url.url, url.styles?.mapLinkStyles(), url.linkInteractionListener),
                range.start,
                range.end,
            )
        } else {
            range
        }
    }
