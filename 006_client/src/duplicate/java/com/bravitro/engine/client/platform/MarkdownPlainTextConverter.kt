/*
 * Flattens a parsed Markdown syntax tree into plain text. It walks the nodes recursively and reads
 * each node's span from the source string. Some node types get custom output: links with the
 * destination in parentheses, bullet and checkbox glyphs, code spans without backticks, and
 * line-break tags as newlines. Types in MarkdownHtmlConverter.htmlTokenTypes produce
 * nothing. Any other node emits its raw text if it is a leaf, and otherwise recurses into its
 * children, all writing into one shared StringBuilder.
 */
package com.bravitro.engine.client.platform

import com.bravitro.engine.client.screens.match
import com.mikepenz.markdown.utils.getUnescapedTextInNode
import org.intellij.markdown.MarkdownElementTypes
import org.intellij.markdown.MarkdownTokenTypes
import org.intellij.markdown.ast.ASTNode
import org.intellij.markdown.ast.getTextInNode
import org.intellij.markdown.flavours.gfm.GFMTokenTypes

/**
 * source must be the exact text the tree was parsed from, because every node is read back through
 * its offsets into it.
 */
private class MarkdownPlainTextConverter(private val source: String) {

    fun toPlainText(node: ASTNode): String = buildString { appendPlainText(this, node) }

    private fun appendPlainText(builder: StringBuilder, node: ASTNode) {
        when (node.type) {
            MarkdownElementTypes.INLINE_LINK -> {
                // The link text is converted by a fresh converter over the same source, and
                // bracket characters are then trimmed from both ends; [Guide](guide.md) becomes
                // "Guide (guide.md)".
                val text = node.children.firstOrNull {
                    it.type == MarkdownElementTypes.LINK_TEXT
                }
                    ?.let { MarkdownPlainTextConverter(source).toPlainText(it).trim('[', ']') }
                    .orEmpty()
                val destination = node.children.firstOrNull {
                    it.type == MarkdownElementTypes.LINK_DESTINATION
                }
                    ?.getTextInNode(source)
                    ?.toString()
                    .orEmpty()
                builder.append(text)
                // When the destination equals the text, nothing is appended, so [a.md](a.md)
                // yields just "a.md".
                if (destination.isNotBlank() && destination != text) {
                    builder.append(" (").append(destination).append(')')
                }
                return
            }

            MarkdownElementTypes.AUTOLINK -> {
                builder.append(node.getTextInNode(source).toString().trim('<', '>'))
                return
            }

            MarkdownTokenTypes.LIST_BULLET -> {
                // GFM task-list checkbox renders its own marker; skip the bullet
                // in front of it. Other list items get a "\u2022 " marker.
                val nextSibling = node.parent?.children
                    ?.let { siblings -> siblings.getOrNull(siblings.indexOf(node) + 1) }
                // A bullet with no following sibling, or with any other sibling type, still gets
                // the marker.
                if (nextSibling?.type != GFMTokenTypes.CHECK_BOX) {
                    builder.append("\u2022 ")
                }
                return
            }

            GFMTokenTypes.CHECK_BOX -> {
                val raw = node.getTextInNode(source)
                    .any { it == 'x' || it == 'X' }
                builder.append(if (raw) "\u2611 " else "\u2610 ")
                return
            }

            MarkdownElementTypes.CODE_SPAN -> {
                // Every backtick is trimmed from both ends, so ``a`b`` gives a`b while inner
                // spaces are kept.
                builder.append(node.getTextInNode(source).toString().trim('`'))
                return
            }

            MarkdownTokenTypes.TEXT -> {
                builder.append(node.getUnescapedTextInNode(source))
                return
            }

            MarkdownTokenTypes.HTML_TAG -> {
                // Line-break tags become a newline; any other inline HTML tag is dropped.
                val raw = node.getTextInNode(source)
                if (match(raw)) {
                    builder.append('\n')
                }
                return
            }

            in MarkdownHtmlConverter.htmlTokenTypes -> return
        }

        // Leaves of unhandled types are copied verbatim from source.
        if (node.children.isEmpty()) {
            builder.append(node.getTextInNode(source))
            return
        }

        // Children are appended in document order into the same builder.
        node.children.forEach { child -> appendPlainText(builder, child) }
    }
}
