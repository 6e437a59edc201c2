/*
 * Checks the reference functions that cut a recorded event run at one scene's moment (checking,
 * searching, writing). It also checks SessionDirectory, which picks a language's recordings folder
 * and swaps a scene's cut into a session's latest run. The first test builds one run from the
 * event helpers and cuts it several ways. The second test writes session.json fixtures into a
 * temporary folder and reads them back.
 */
package com.bravitro.engine.client.render

import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.sse.SessionEvent
import com.bravitro.engine.api.sse.SessionEventType
import com.bravitro.engine.api.sse.WebSite
import com.bravitro.engine.api.sse.WebSourcesProgress
import com.bravitro.engine.client.render.storeshots.StoreFixture
import com.bravitro.engine.client.render.storeshots.StoreFixtureRun
import com.bravitro.engine.client.screens.SessionDetailUiState
import com.bravitro.engine.client.screens.reduce
import com.bravitro.engine.client.strings.DefaultStrings
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

/** The strings review's recorded-run scenes and the store recordings folder they cut. */
class StringsReviewScenesTest {
    /**
     * Phase events default to ts 1, so the chat recording below, at ts 5, is the only newer
     * activity.
     */
    private fun phase(name: String, ts: Long = 1L) = SessionEvent(SessionEventType.WORKFLOW_PHASE_CHANGED, workflowPhase = name, ts = ts)
    /**
     * Each report uses the same count for both numbers of WebSourcesProgress.
     */
    private fun sources(read: Int) = SessionEvent(SessionEventType.WEB_SOURCES, webSources = WebSourcesProgress(read, read))
    private val document = "# Heat\n\n## One\n\nTrees and awnings cool a street by several degrees (https://www.example.org/heat).\n\n## Two\n\nWater helps."
    private val delivered = SessionEvent(SessionEventType.DOCUMENT_DELIVERED, partial = document)

    @Test
    fun `each scene cuts the run at its moment, or gives none`() {
        val run = listOf(phase("Research"), sources(3), sources(5), sources(5), phase("Writing"), delivered, phase("Complete"))

        // The checking cut keeps everything up to and including the delivery, the sixth event.
        assertEquals(run.take(6), CheckingReference(run))
        // The report that read the most sites before the delivery, the latest on a tie.
        assertEquals(run.take(4), SearchingReference(run))
        // Without reports: the run to its research phase, then one report of the sites the document links.
        val unreported = run.filter { it.type != SessionEventType.WEB_SOURCES }
        // A run that goes only to its research phase, with no sources report, gives no searching
        // scene.
        assertNull(SearchingReference(unreported.take(2)))
        val linked = SearchingUnreportedReference(unreported)!!
        // Everything but the added report is the research phase event alone.
        assertEquals(unreported.take(1), linked.dropLast(1))
        assertEquals(listOf(WebSite("example.org/heat")), linked.last().webSources?.sites)

        val writing = WritingReference(run)!!
        // The writing cut is the first five events, up to the Writing phase, plus one added event
        // at the end.
        assertEquals(run.take(5), writing.dropLast(1))
        // The live document the session screen draws from it: 40% of the text at a word end, section 1 of 2.
        val live = reduce(SessionDetailUiState(sessionId = "s1"), writing.last(), false, DefaultStrings).liveDocument!!
        // The expected text takes 40% of the document's length, truncated, cuts it back to the
        // last space, then appends a space and the ▍ cursor.
        assertEquals(document.take((document.length * 0.4).toInt()).substringBeforeLast(' ') + " \u258d", live.markdown)
        assertEquals(1 to 2, live.sectionsDone to live.sectionsTotal)
        // Without the delivery event, there is neither a checking scene nor a writing scene.
        assertNull(CheckingReference(run.take(5)))
        assertNull(WritingReference(run.take(5)))
    }

    @Test
    fun `recordings come from the language's fullest folder and a scene replaces its latest run`() {
        val out = Files.createTempDirectory("recordings").toFile()
        // Writes one session fixture, with each given list as a run, into
        // folder/session/session.json.
        fun record(folder: String, session: String, vararg runs: List<SessionEvent>) = out.resolve("$folder/$session/session.json").run {
            parentFile.mkdirs()
            writeText(EngineJson.json().encodeToString(StoreFixture.serializer(), StoreFixture(session, runs = runs.map { StoreFixtureRun(it) })))
        }
        val first = listOf(phase("Research"), sources(2), phase("Writing"), delivered)
        // de-DE holds two sessions, one of them with two runs; de-AT and fr-FR hold one session
        // each.
        record("de-DE", "07-research", first, first + phase("Complete"))
        record("de-DE", "02-chat", listOf(phase("Writing", ts = 5L)))
        record("de-AT", "07-research", first)
        record("fr-FR", "07-research", first)

        // Of the two German folders, de-DE is chosen. !! fails if neither is chosen.
        val recordings = SessionDirectory.create(Language.GERMAN, out)!!
        assertEquals("de-DE", recordings.dirName)
        // Newest activity first.
        assertEquals(listOf("02-chat", "07-research"), recordings.summaries.map { it.sessionId })
        val searching = recordings.transformLatestRun(SearchingReference)!!
        // The first run stays as it is. The latest run (first + Complete) is replaced by its
        // searching cut, which is the research phase plus its one sources report.
        assertEquals(listOf(first, first.take(2)), searching.allRuns.map { it.events })
        // Only the research session holds a DOCUMENT_DELIVERED event, so it is the delivered
        // fixture.
        assertEquals("07-research", recordings.deliveredFixture?.sessionId)
        // No folder exists for Arabic, so create gives null.
        assertNull(SessionDirectory.create(Language.ARABIC, out))
        out.deleteRecursively()
    }
}
