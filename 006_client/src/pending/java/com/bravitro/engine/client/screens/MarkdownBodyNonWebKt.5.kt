package com.bravitro.engine.client.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.UiKeys
import com.mikepenz.markdown.annotator.annotatorSettings
import com.mikepenz.markdown.compose.LocalMarkdownColors
import com.mikepenz.markdown.compose.LocalMarkdownDimens
import com.mikepenz.markdown.compose.LocalMarkdownInlineContent
import com.mikepenz.markdown.compose.components.MarkdownComponentModel
import com.mikepenz.markdown.compose.elements.material.MarkdownBasicText
import com.mikepenz.markdown.model.DefaultMarkdownAnimation
import com.mikepenz.markdown.model.MarkdownAnimations

/**
 * Renders a table as a column of cards, one card per row; each non-empty cell is
 * prefixed with its column header when there is one.
 */
@Composable
private fun StackedTable(model: MarkdownComponentModel, marking: MarkdownRenderContext?) {
    val annotatorSettings = annotatorSettings()
    val di = LocalSpacing.current
    val skinDescription = MaterialTheme.colorScheme.onSurfaceVariant
    // The parsed table is cached against the node and its content only, so a change to the
    // annotator settings alone does not trigger a reparse.
    val tableRows = remember(model.node, model.content) {
        parseTable(model.content, model.node, annotatorSettings)
    }
    // A table with no parsed rows falls back to the wrapping layout instead of drawing an empty
    // column of cards.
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
        verticalArrangement = Arrangement.spacedBy(di.stackSpacing),
        horizontalAlignment = Alignment.Start,
    ) {
        // Each row becomes its own card, tagged with its zero-based row index.
        tableRows.rows.forEachIndexed { rowIndex, cells ->
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag(UiKeys.markdownTableStackedRowKey(rowIndex))
                    .background(surfaceColor, cornerSize)
                    .padding(horizontal = di.cardPaddingHorizontal, vertical = di.cardPaddingVertical),
                verticalArrangement = Arrangement.spacedBy(di.itemSpacing),
                horizontalAlignment = Alignment.Start,
            ) {
                // Empty cells are skipped, but the index still counts them, so the header lookup
                // stays aligned with the cell's real column.
                cells.forEachIndexed { columnIndex, cell ->
                    if (cell.isEmpty()) return@forEachIndexed
                    // Cells beyond the number of headers get a null label and are shown with no
                    // prefix.
                    val label = tableRows.headers.getOrNull(columnIndex)
                    val content = buildAnnotatedString {
                        // With emphasis on, a first-column cell "Large" under the header "Size"
                        // renders as "Size: Large", with the label in the muted color and "Large"
                        // in bold.
                        if (tableRows.emphasizeFirstColumn && columnIndex == 0) {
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
                    // Without a marking context the cell goes through the plain markdown text
                    // renderer. Otherwise it is drawn with the marking applied.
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

private val animations: MarkdownAnimations = DefaultMarkdownAnimation { modifier -> identityModifier(modifier) }
private const val ROTATION_DEGREES = 180
private val composableRenderer = MarkdownRenderers.componentRenderer()
