/*
 * Checks MarkdownDocumentHelper on one answer. The title comes from the setext heading, not from
 * the fenced "# not a title". The excerpt joins prose outside code and leaves out the list item
 * and the "## Day two" heading line. resolveTitle falls back to the path's file name.
 */
package com.bravitro.engine.client.screens

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class MarkdownDocumentTest {
    private val answer = """
        ```
        # not a title
        ```
        Trip plan
        =========
        - pack light
        Day one starts early with a walk along the river, then lunch in the old town.
        ## Day two
        A museum.
    """.trimIndent()

    @Test
    fun answerTitleAndExcerptComeFromItsProseOutsideCode() {
        assertEquals("Trip plan", MarkdownDocumentHelper.extractTitle(answer))
        assertEquals(
            "Trip plan Day one starts early with a walk along the river, then lunch in the old town. A museum.",
            MarkdownDocumentHelper.makeExcerpt(answer),
        )
        // Cut at the last word past the halfway point, trailing punctuation dropped.
        assertEquals("Trip plan Day one starts early with a walk along the river…", MarkdownDocumentHelper.makeExcerpt(answer, 60))
        assertNull(MarkdownDocumentHelper.extractTitle("```\n# code\n```\nplain"))
        // With no heading and a blank second argument, the title falls back to the file name.
        assertEquals("report.md", MarkdownDocumentHelper.resolveTitle("no heading", " ", "out/report.md"))
    }
}
