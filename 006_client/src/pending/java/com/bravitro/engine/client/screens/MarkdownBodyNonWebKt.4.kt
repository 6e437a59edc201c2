package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.unit.Dp
import com.mikepenz.markdown.annotator.annotatorSettings
import com.mikepenz.markdown.annotator.buildMarkdownAnnotatedString
import com.mikepenz.markdown.compose.LocalMarkdownDimens
import com.mikepenz.markdown.compose.LocalMarkdownInlineContent
import com.mikepenz.markdown.compose.components.MarkdownComponentModel
import com.mikepenz.markdown.model.DefaultMarkdownAnimation
import com.mikepenz.markdown.model.MarkdownAnimations
import org.intellij.markdown.ast.ASTNode
import org.intellij.markdown.flavours.gfm.GFMTokenTypes

/**
 * A top-level val is built once and shared by every call in this file.
 */
private val animations: MarkdownAnimations = DefaultMarkdownAnimation(::identityModifier)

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

    Row(
        modifier = Modifier
            .widthIn(min = tableWidth)
            // The first row stretches its cells to the tallest one.
            .then(if (rowIndex == 0) Modifier.height(IntrinsicSize.Max) else Modifier),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only CELL children are kept, so columnIndex counts cells alone: other child nodes never
        // shift the index passed to markTableCell.
        row.children
            .filter { it.type == GFMTokenTypes.CELL }
            .forEachIndexed { columnIndex, cell ->
                Column(
                    modifier = Modifier
                        .padding(tableCellPadding)
                        .weight(1f)
                        .semantics { markTableCell(rowIndex, columnIndex) },
                ) {
                    MarkedAnnotatedText(
                        buildAnnotatedString {
                            // The base style is pushed before the cell's markdown spans, so those
                            // spans layer over it. The matching pop() closes it; dropping it
                            // leaves the style open past the cell.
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
 * Each component model renders through MarkedComponent with the same captured marking context.
 */
private fun markedComponent(marking: MarkdownRenderContext): @Composable (MarkdownComponentModel) -> Unit =
    { model -> MarkedComponent(model, marking) }
