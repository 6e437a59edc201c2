/*
 * Checks HtmlSanitizer: which archive files count as pages, how a page's local stylesheets are
 * inlined, and what is stripped from the result.
 */
package com.bravitro.engine.client.screens.code

import com.bravitro.engine.api.codeblock.FencedFileParser.ParsedFile
import com.bravitro.engine.api.codeblock.Language
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class HtmlSanitizerTest {
    /**
     * The language is derived from the path unless one is given.
     */
    private fun file(path: String, content: String, language: Language = Language.resolve(path)) = ParsedFile(path, language, content)

    @Test
    fun `a static page gets its archived stylesheet inlined and loses active content`() {
        val page = file(
            "site/index.html",
            "<html><head><link rel=\"stylesheet\" href=\"css/a.css\"><link rel=stylesheet href=\"https://cdn.example/x.css\">" +
                "<meta http-equiv=\"refresh\" content=\"0\"><SCRIPT>alert(1)</SCRIPT></head>" +
                "<body onload=\"steal()\"><a href=\"javascript:go()\">x</a></body></html>",
        )
        // A page, its stylesheet and a markdown note; filterByKind keeps only the page.
        val archive = listOf(page, file("site/css/a.css", "p { color: red }"), file("notes.md", "# n"))

        val html = HtmlSanitizer.inlineStylesheets(page, archive)

        assertEquals(listOf(page), HtmlSanitizer.filterByKind(archive))
        assertTrue("<style>\np { color: red }\n</style>" in html)
        assertTrue(html.startsWith("<!DOCTYPE html>") && HtmlSanitizer.contentSecurityPolicy in html)
        // Each of these came from the page: the remote stylesheet, the upper-case script, the
        // handler attribute, the script link and the refresh.
        listOf("cdn.example", "alert", "onload", "javascript:", "refresh").forEach { assertFalse(it in html, it) }
    }

    @Test
    fun `stylesheet links that climb out of the archive are dropped`() {
        val page = file("index.html", "<link rel=\"stylesheet\" href=\"../../secret.css\"><p>hi</p>")

        // secret.css is in the archive, yet a link climbing out with "../../" is not inlined from
        // it, while the rest of the markup stays.
        val html = HtmlSanitizer.inlineStylesheets(page, listOf(page, file("secret.css", "leak")))

        assertFalse("leak" in html)
        assertTrue("<p>hi</p>" in html)
    }
}
