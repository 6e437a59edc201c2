/*
 * Flattens a parsed Markdown tree into plain text, reading each node's characters from the source
 * string it was parsed from. Links become their label plus target, bullets and task boxes become
 * glyphs, and HTML tags add a newline or nothing. Any other node recurses into its children or
 * copies its raw text.
 */
package com.bravitro.engine.client.platform

import com.bravitro.engine.client.screens.match
import com.mikepenz.markdown.utils.getUnescapedTextInNode
import org.intellij.markdown.MarkdownElementTypes
import org.intellij.markdown.MarkdownTokenTypes
import org.intellij.markdown.ast.ASTNode
import org.intellij.markdown.ast.getTextInNode
import org.intellij.markdown.flavours.gfm.GFMTokenTypes

internal class MarkdownTextExtractor(private val source: String) {
    fun extractText(node: ASTNode): String = buildString { appendNodeText(node) }

    @Suppress("CyclomaticComplexMethod", "LongMethod")
    private fun StringBuilder.appendNodeText(node: ASTNode) {
        when (node.type) {
            MarkdownElementTypes.INLINE_LINK -> {
                // The label is extracted recursively with a fresh extractor over the same source,
                // and its brackets are then trimmed. A link with no LINK_TEXT child gets an empty
                // label.
                val labelText = node.children
                    .firstOrNull { it.type == MarkdownElementTypes.LINK_TEXT }
                    ?.let { MarkdownTextExtractor(source).extractText(it).trim('[', ']') }
                    .orEmpty()
                val destination = node.children
                    .firstOrNull { it.type == MarkdownElementTypes.LINK_DESTINATION }
                    ?.getTextInNode(source)
                    ?.toString()
                    .orEmpty()
                // Only qualify the label with its target when the two differ.
                append(labelText)
                // For example, [a](b) yields "a (b)", while [b](b) yields just "b".
                if (destination.isNotBlank() && destination != labelText) append(" ($destination)")
            }
            MarkdownElementTypes.AUTOLINK ->
                append(node.getTextInNode(source).toString().trim('<', '>'))
            MarkdownTokenTypes.LIST_BULLET -> {
                // A task-list marker carries its own checkbox glyph (emitted below); only bullet the
                // non-task list items.
                val nextSibling = node.parent?.children?.let { it.getOrNull(it.indexOf(node) + 1) }
                if (nextSibling?.type != GFMTokenTypes.CHECK_BOX) append("• ")
            }
            GFMTokenTypes.CHECK_BOX -> {
                // An x in either case anywhere in the box text marks it checked.
                val isChecked = node.getTextInNode(source).any { it == 'x' || it == 'X' }
                append(if (isChecked) "☑ " else "☐ ")
            }
            MarkdownElementTypes.CODE_SPAN ->
                // Strip the surrounding backticks, keep the inner code verbatim.
                append(node.getTextInNode(source).toString().trim('`'))
            MarkdownTokenTypes.TEXT -> append(node.getUnescapedTextInNode(source))
            MarkdownTokenTypes.HTML_TAG -> {
                // A tag adds a newline only when match accepts its text.
                if (match(node.getTextInNode(source))) append('\n')
            }
            in MarkdownHtmlConverter.htmlTokenTypes -> {
                // These token types contribute no text.
            }
            // Leaves contribute their raw text; interior nodes recurse into their children.
            else -> if (node.children.isEmpty()) {
                append(node.getTextInNode(source))
            } else {
                node.children.forEach { appendNodeText(it) }
            }
        }
    }
}
