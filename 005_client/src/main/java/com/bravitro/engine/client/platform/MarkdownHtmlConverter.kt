package com.bravitro.engine.client.platform

import com.bravitro.engine.client.screens.match
import com.bravitro.engine.client.screens.sanitizeMarkdown
import org.intellij.markdown.IElementType
import org.intellij.markdown.MarkdownElementTypes
import org.intellij.markdown.MarkdownTokenTypes
import org.intellij.markdown.ast.ASTNode
import org.intellij.markdown.ast.getTextInNode
import org.intellij.markdown.flavours.gfm.GFMFlavourDescriptor
import org.intellij.markdown.flavours.gfm.GFMTokenTypes
import org.intellij.markdown.html.GeneratingProvider
import org.intellij.markdown.html.HtmlGenerator
import org.intellij.markdown.parser.CancellationToken
import org.intellij.markdown.parser.LinkMap
import org.intellij.markdown.parser.MarkdownParser

/** Renders markdown to HTML (intellij-markdown, GFM) and to plain text. */
object MarkdownHtmlConverter {

    // Markdown syntax tokens (markers, fences, rules, raw HTML) rather than text.
    internal val htmlTokenTypes = setOf(
        MarkdownTokenTypes.EMPH, // emphasis markers (* _)
        MarkdownTokenTypes.BACKTICK, // backtick runs
        MarkdownTokenTypes.ATX_HEADER, // # ## ###
        MarkdownTokenTypes.SETEXT_1, // === under a paragraph line
        MarkdownTokenTypes.SETEXT_2, // --- under a paragraph line
        MarkdownTokenTypes.BLOCK_QUOTE, // >
        MarkdownTokenTypes.CODE_FENCE_START, // ``` opener
        MarkdownTokenTypes.CODE_FENCE_END, // ``` closer
        MarkdownTokenTypes.FENCE_LANG, // the language after an opening ```
        MarkdownTokenTypes.HORIZONTAL_RULE, // --- / *** alone on a line
        MarkdownTokenTypes.HTML_TAG, // raw HTML
        GFMTokenTypes.TILDE, // ~ runs
    )

    /**
     * Builds the shareable forms of one markdown text: a plain-text version, a full HTML page with
     * an inline style sheet, and a suggested file name.
     */
    fun buildDocument(markdown: String, titleHint: String): DocumentShareContent {
        val rendered = sanitizeMarkdown(markdown)
        val flavour = GFMFlavourDescriptor()
        // Both the HTML and the plain text come from this one tree, so they always agree on what
        // was parsed.
        val tree = MarkdownParser(flavour, true, CancellationToken.NonCancellable).buildMarkdownTreeFromString(rendered)
        val generator = HtmlGenerator(rendered, tree, createProviders(flavour, tree, rendered))
        // Links that aren't http(s) or mailto can't resolve outside the app: drop the href, keep the label.
        val bodyHtml = generator.generateHtml()
            .replace(externalHrefPattern, "")
        // Plain text is pulled from the same tree and source string, not from the generated HTML.
        val plainText = MarkdownTextExtractor(rendered).extractText(tree)
            // Table delimiter rows go; runs of blank lines shrink to one.
            .lines().filterNot(::isTableDelimiter).joinToString("\n")
            .replace(blankLinesPattern, "\n\n").trim()
        val html = "<html><head><meta charset=\"utf-8\"><style>$STYLE_SHEET</style></head>$bodyHtml</html>"
        // A blank hint falls back to the first sentence of the plain text; makeName then turns an
        // empty result into "Document".
        val name = makeName(titleHint.ifBlank { firstLineTitle(plainText) })
        return DocumentShareContent(plainText = plainText, html = html, fileName = name)
    }

    /**
     * The GFM defaults, with the entries below overriding them: in a map sum the right-hand side
     * wins on duplicate keys.
     */
    private fun createProviders(
        flavour: GFMFlavourDescriptor,
        tree: ASTNode,
        source: String,
    ): Map<IElementType, GeneratingProvider> = flavour.createHtmlGeneratingProviders(
        LinkMap.Builder.buildLinkMap(tree, source),
        null,
    ) + mapOf(
        // Code spans: the text between the backticks, escaped and trimmed;
        // soft line breaks become spaces.
        MarkdownElementTypes.CODE_SPAN to object : GeneratingProvider {
            override fun processNode(visitor: HtmlGenerator.HtmlGeneratingVisitor, text: String, node: ASTNode) {
                // Example: `a` followed by a line break and then `b`, all in one span, gives the
                // code text "a b".
                val content = node.children
                    .drop(1).dropLast(1) // the backtick delimiters
                    .joinToString("") { child ->
                        if (child.type == MarkdownTokenTypes.EOL) " " else child.getTextInNode(text).toString()
                    }.trim()
                visitor.consumeTagOpen(node, "code")
                visitor.consumeHtml(content.escapeHtml())
                visitor.consumeTagClose("code")
            }
        },
        MarkdownElementTypes.HTML_BLOCK to htmlBlockProvider, // raw HTML is shown as escaped text
        // Raw HTML tags: <br> becomes a real break, anything else is escaped
        // like an HTML block.
        MarkdownTokenTypes.HTML_TAG to object : GeneratingProvider {
            override fun processNode(visitor: HtmlGenerator.HtmlGeneratingVisitor, text: String, node: ASTNode) {
                // Only an exact br tag passes through as markup; every other inline tag goes out
                // as visible escaped text.
                if (match(node.getTextInNode(text))) {
                    visitor.consumeHtml("<br>")
                } else {
                    htmlBlockProvider.processNode(visitor, text, node)
                }
            }
        },
        MarkdownElementTypes.IMAGE to imageProvider,
    )

    private val htmlBlockProvider: GeneratingProvider = object : GeneratingProvider {
        override fun processNode(visitor: HtmlGenerator.HtmlGeneratingVisitor, text: String, node: ASTNode) {
            // Ampersand, angle brackets and double quotes are escaped, so no raw markup reaches
            // the page.
            visitor.consumeHtml(node.getTextInNode(text).toString().escapeHtml())
        }
    }

    private val imageProvider: GeneratingProvider = object : GeneratingProvider {
        override fun processNode(visitor: HtmlGenerator.HtmlGeneratingVisitor, text: String, node: ASTNode) {
            // Images render as their escaped alt text: strip "!", anything from " (" on, then the brackets
            val alt = MarkdownTextExtractor(text).extractText(node)
                .removePrefix("!")
                .substringBefore(" (")
                .trim('[', ']')
            // Example: ![logo](x.png) gives "logo". An alt text that itself holds " (" is cut at
            // that point.
            visitor.consumeHtml(alt.escapeHtml())
        }
    }

    /**
     * Matches a leading whitespace plus an href whose value does not begin with http:, https: or
     * mailto:, in any letter case. A relative or anchor link therefore loses its href too.
     */
    private val externalHrefPattern = Regex("""\shref="(?!https?:|mailto:)[^"]*"""", RegexOption.IGNORE_CASE)

    /**
     * The ampersand goes first, so the entities added by the later replacements are not escaped a
     * second time.
     */
    private fun String.escapeHtml(): String =
        replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    // A table delimiter row holds only pipes, dashes, colons and whitespace.
    private val blankLinesPattern = Regex("""\n{3,}""")
    /**
     * The dash test stops a line made only of pipes or spaces from counting as a delimiter row.
     */
    private fun isTableDelimiter(line: String) = line.contains('-') && line.all { it in "|-: \t" }

    /**
     * Example: "Intro. More text" gives "Intro". Longer than 60 characters: cut at 60, then back
     * to the last space. A 61-character run with no spaces comes back empty.
     */
    private fun firstLineTitle(plainText: String): String {
        val sentence = plainText.lineSequence().firstOrNull { it.isNotBlank() }.orEmpty()
            .substringBefore(". ").trim()
        return if (sentence.length <= MAX_TITLE_LENGTH) sentence
        else sentence.take(MAX_TITLE_LENGTH).substringBeforeLast(' ')
    }

    // Turns a title into a file name: no illegal characters, at most
    // MAX_NAME_LENGTH characters before an ellipsis, never empty.
    fun makeName(title: String): String {
        val cleaned = title.replace(illegalFileCharsPattern, " ")
            .replace(whitespacePattern, " ").trim()
        // Any existing trailing ellipsis is ignored for the length check. Example: 100 letters
        // with no space are cut to 80 plus "…".
        val name = cleaned.removeSuffix("…").let { withoutEllipsis ->
            if (withoutEllipsis.length <= MAX_NAME_LENGTH) cleaned
            else withoutEllipsis.take(MAX_NAME_LENGTH)
                .substringBeforeLast(' ', missingDelimiterValue = withoutEllipsis.take(MAX_NAME_LENGTH)) + "…"
        }.trimTitle()
        return name.ifEmpty { "Document" }
    }

    // Trims whitespace, trailing separators and leading dots from a title,
    // keeping a trailing ellipsis if anything is left.
    fun String.trimTitle(): String {
        val trimmed = trim()
        val withoutEllipsis = trimmed.removeSuffix("…")
        // Separators and dots at the end, and dots or spaces at the start, are removed. This keeps
        // names like ".." or "Title." from being produced.
        val cleaned = withoutEllipsis.trimEnd(*SEPARATOR_CHARS).trimStart('.', ' ')
        return if (trimmed.endsWith('…') && cleaned.isNotEmpty()) "$cleaned…" else cleaned
    }

    fun titleFromPath(title: String, path: String): String {
        // Both separator styles count. "a/b.tar.gz" gives "gz", and a path with no dot gives "".
        val ext = path.replace('\\', '/').substringAfterLast('/').substringAfterLast('.', "")
        // Example: title "Report.pdf" with path "x/y.pdf" gives "Report.pdf". The extension is
        // stripped before cleaning, so it is not cut off or mangled by the length limit.
        val base = makeName(if (ext.isNotEmpty()) title.removeSuffix(".$ext") else title)
        return if (ext.isEmpty()) base else "$base.$ext"
    }

    private const val MAX_TITLE_LENGTH = 60
    private const val MAX_NAME_LENGTH = 80
    private val SEPARATOR_CHARS = charArrayOf(' ', '.', ',', ';', ':', '-', '–', '—')
    private val whitespacePattern = Regex("\\s+")
    // Characters not allowed in file names: path separators, colons, wildcards,
    // quotes, angle brackets, pipes, hash and control characters.
    private val illegalFileCharsPattern = Regex("[\\\\/:*?\"<>|#\\u0000-\\u001F]")

    @Suppress("ktlint:standard:max-line-length") // a CSS stylesheet's shorthand declarations are inherently long
    private const val STYLE_SHEET =
        "body{font-family:-apple-system,'Helvetica Neue',Arial,sans-serif;" +
            "font-size:11.5pt;line-height:1.5;color:#111}" +
            "h1{font-size:19pt;margin:0 0 10pt}h2{font-size:15pt;margin:16pt 0 6pt}h3{font-size:13pt;margin:12pt 0 4pt}" +
            "p,li{margin:0 0 6pt}li.task-list-item{list-style:none}" +
            "table{border-collapse:collapse;margin:8pt 0}td,th{border:1px solid #bbb;padding:3pt 6pt}" +
            "blockquote{margin:6pt 0;padding-left:10pt;border-left:3px solid #ccc;color:#444}" +
            "code,pre{font-family:Menlo,monospace;font-size:10pt}a{color:#2a4fb0}"
}
