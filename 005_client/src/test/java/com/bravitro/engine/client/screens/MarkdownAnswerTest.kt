/*
 * Draws answers headless and reads their semantics, and also calls the link and source helpers
 * directly. A streamed MarkdownBody must show its heading and text without markdown markers.
 * AnswerReadingSurface must hide its action row and sources while streaming. openLink sends
 * project file links to the project callback and https links to the browser, and findSourceLink
 * picks titles and labels. MarkdownFormatter must close or withhold an unfinished tail.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.bravitro.engine.api.common.SourceFormatter
import com.bravitro.engine.client.UiTestTags
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

/** Answers drawn as markdown: the chat's streamed answer, its links and its cited sources. */
class MarkdownAnswerTest {
    /** The texts the scene shows, and whether one of its nodes is a heading. */
    private fun shown(scene: ImageComposeScene): Pair<List<String>, Boolean> {
        // Collects each root and all its descendants depth-first from the unmerged trees.
        fun walk(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap(::walk)
        val nodes = scene.semanticsOwners.flatMap { walk(it.unmergedRootSemanticsNode) }
        val texts = nodes.flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
        return texts to nodes.any { SemanticsProperties.Heading in it.config }
    }

    @Test
    fun aStreamedAnswerIsDrawnAsMarkdown() {
        val answer = "## Plan\n\nFirst **one** step.\n\n- a list item"
        val scene = ImageComposeScene(600, 400) { MarkdownBody(answer, streaming = true) }
        try {
            // Two frames are rendered, at 0 and at one second of frame time, before the tree is
            // read.
            scene.render(0)
            scene.render(1_000_000_000)
            val (texts, heading) = shown(scene)
            assertTrue(heading && "Plan" in texts, texts.toString())
            assertTrue(texts.any { "First one step." in it }, texts.toString())
            assertTrue(texts.none { "**" in it || "##" in it }, texts.toString())
        } finally { scene.close() }
    }

    @Test
    fun anAnswerCardOffersItsActionsAndItsSourcesOnlyOnceTheAnswerHasSettled() {
        val answer = "Owls hunt at night [S1].\n\nS1: [Owl facts](https://example.org/owls)"
        // Held in Compose state, so setting it to false recomposes the surface on the next render.
        var streaming by mutableStateOf(true)
        val scene = ImageComposeScene(600, 600) { AnswerReadingSurface(answer, null, streaming) }
        fun has(tag: String): Boolean {
            fun find(n: SemanticsNode): Boolean = n.config.getOrNull(SemanticsProperties.TestTag) == tag || n.children.any(::find)
            // Renders first, so a state change made before the call is composed before the search.
            scene.render()
            return scene.semanticsOwners.any { find(it.unmergedRootSemanticsNode) }
        }
        try {
            assertFalse(has(UiTestTags.answerActionRow) || has(UiTestTags.answerSources))
            streaming = false
            assertTrue(has(UiTestTags.answerActionRow) && has(UiTestTags.answerSources))
        } finally { scene.close() }
    }

    @Test
    fun aFileLinkOpensInTheProjectAWebLinkInTheBrowserAnythingElseNowhere() {
        val opened = mutableListOf<String>()
        val browser = object : UriHandler { override fun openUri(uri: String) { opened += "web:$uri" } }
        openLink("project://file/src/main.py", browser) { opened += "file:$it" }
        openLink("https://example.org/a", browser) { opened += "file:$it" }
        openLink("http://example.org/a", browser) { opened += "file:$it" }
        openLink("javascript:alert(1)", browser) { opened += "file:$it" }
        // The http and javascript links reach neither handler, so only two entries are recorded.
        assertEquals(listOf("file:src/main.py", "web:https://example.org/a"), opened)
    }

    @Test
    fun aCitedSourceTakesTheTitleOfItsOwnEntryAndAWebSourceIsShownByItsHost() {
        val entries = listOf(
            SourceFormatter.Entry("S1", "https://other.org/x", "Other"),
            SourceFormatter.Entry("S2", "https://www.example.org/a", "Example page"),
        )
        // S2 takes the title of its own entry, not S1's.
        val source = findSourceLink("S2", "https://www.example.org/a", entries)!!
        assertEquals("Example page", source.title)
        assertEquals("example.org", source.displayLabel)
        // A file link is shown by its file name; a folder link (empty last segment) is no source.
        assertEquals("notes.md", findSourceLink("S3", "project://file/docs/notes.md", entries)!!.displayLabel)
        assertNull(findSourceLink("S4", "project://file/docs/", entries))
    }

    @Test
    fun theUnfinishedTailOfAStreamedAnswerIsShownClosedOrWithheld() {
        fun streamed(text: String) = MarkdownFormatter().render(text)
        // An open code fence gets its closing fence appended.
        assertTrue(streamed("```kotlin\nval x = 1").trimEnd().endsWith("val x = 1\n```"))
        // An unfinished link is withheld and a lone ** is dropped, while an open bold or backtick
        // span is closed.
        assertTrue("[docs" !in streamed("see [docs](htt"))
        assertTrue("**" !in streamed("hi **"))
        assertTrue("**bold**" in streamed("a **bold"))
        assertTrue(streamed("use `x").trimEnd().endsWith("`x`"))
    }
}
