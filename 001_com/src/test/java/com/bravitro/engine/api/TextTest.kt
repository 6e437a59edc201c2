/*
 * Checks the text helpers used for answers, speech and run state. These cover citation and
 * source-list parsing, domain display, speech cleanup and locale lookup, status text lookup,
 * effort levels, goal progress, continuation prompts and workflow state names. Every test passes
 * literal strings to one helper and compares the result with fixed values, so each assertion pins
 * down one rule. Several pairs check a round trip, where encoding and then parsing must give back
 * an equal value.
 */
package com.bravitro.engine.api

import com.bravitro.engine.api.command.ContinuationText
import com.bravitro.engine.api.common.CitationFinder
import com.bravitro.engine.api.common.IdnDecoder
import com.bravitro.engine.api.common.SourceFormatter
import com.bravitro.engine.api.common.TextNormalizer
import com.bravitro.engine.api.speech.FillerWords
import com.bravitro.engine.api.speech.LocaleMapper
import com.bravitro.engine.api.sse.ProgressMessage
import com.bravitro.engine.api.sse.StatusMessage
import com.bravitro.engine.api.workflow.EffortLevel
import com.bravitro.engine.api.workflow.GoalProgress
import com.bravitro.engine.api.workflow.GoalState
import com.bravitro.engine.core.state.WorkflowPhase
import com.bravitro.engine.core.state.WorkflowState
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class TextTest {
    @Test
    fun citationFindingAndSourceFormatting() {
        // Only [Client Name] is reported: [S1] is a source reference, [report.pdf] names a file,
        // and [Code Slot] sits inside a code fence.
        val found = CitationFinder.extractCitations("Call [Client Name] about [S1] and [report.pdf].\n```\n[Code Slot]\n```")
        assertEquals(listOf("[Client Name]"), found)
        assertTrue(CitationFinder.isSourceReference("[S2, p. 4]"))
        // A page suffix after a source id still counts as a source reference, but an author-year
        // citation doesn't.
        assertFalse(CitationFinder.isSourceReference("[Smith, 2020]"))
        // Square brackets in the title become parentheses so they can't end the Markdown link text
        // early.
        assertEquals("S1: [A (B)](https://a.example)", SourceFormatter.formatSourceLine("S1", "A [B]", "https://a.example"))
        // The "## Quellen" heading splits the body from the list; an entry is either a Markdown
        // link, which supplies the title, or a bare URL followed by a comma and the title.
        val parsed = SourceFormatter.parseSources("Body text [S1].\n\n## Quellen\n- [S1] [Guide](https://a.example/x) \n- [S2] https://b.example/y, Title B")
        assertEquals("Body text [S1].", parsed.body.trim())
        assertEquals(listOf("S1", "S2"), parsed.entries.map { it.id })
        assertEquals("Guide", parsed.entries[0].title)
        assertEquals("https://b.example/y", parsed.entries[1].url)
        // The region part of the language tag is ignored when the heading is picked.
        assertEquals("Quellen", SourceFormatter.sourcesHeading("de-AT"))
    }

    @Test
    fun idnDecoderShowsOnlySafeLabels() {
        assertEquals("münchen.de", IdnDecoder.decodeDomain("xn--mnchen-3ya.de"))
        assertEquals("中国", IdnDecoder.decodeDomain("xn--fiqs8s"))
        // Cyrillic look-alikes of "apple" stay in ACE form.
        assertEquals("xn--80ak6aa92e.com", IdnDecoder.decodeDomain("xn--80ak6aa92e.com"))
        // A label that fails to decode is returned unchanged, as are names with no xn-- label.
        assertEquals("xn--broken!", IdnDecoder.decodeDomain("xn--broken!"))
        assertEquals("plain.example", IdnDecoder.decodeDomain("plain.example"))
    }

    @Test
    fun speechTextNormalizing() {
        // Only world, see and now are expected to remain: Hello, the abbreviation i.e. and the URL
        // are all removed.
        val words = TextNormalizer.normalize("Hello world i.e. see https://x.example/Path now").split(Regex("\\s+")).filter { it.isNotBlank() }
        assertEquals(listOf("world", "see", "now"), words)
        // Here a leading "Um," is kept while "so" goes and the line break with indentation
        // collapses; in the next case lowercase um and uppercase YOU KNOW are both removed.
        assertEquals("Um, I went there", FillerWords.removeFillers("Um, so I went\n  there"))
        assertEquals("I went there", FillerWords.removeFillers("um I YOU KNOW went there"))
        assertEquals("", FillerWords.removeFillers("  "))
        // The old code iw maps to he, with case and the underscore before the region handled.
        assertEquals("he", LocaleMapper.normalizeLanguage("IW_il"))
        // A regional tag falls back to its base language's locale, and ji gives null.
        assertEquals(LocaleMapper.LANGUAGE_TO_LOCALE["de"], LocaleMapper.localeForLanguage("de-CH"))
        assertNull(LocaleMapper.localeForLanguage("ji"))
        // No locale appears twice in SUPPORTED_LOCALES.
        assertEquals(LocaleMapper.SUPPORTED_LOCALES.size, LocaleMapper.SUPPORTED_LOCALES.toSet().size)
    }

    @Test
    fun statusAndProgressMessagesParseByText() {
        // fromText trims surrounding whitespace before matching, and every entry round-trips
        // through its text.
        StatusMessage.entries.forEach { assertEquals(it, StatusMessage.fromText(" ${it.text} ")) }
        ProgressMessage.entries.forEach { assertEquals(it, ProgressMessage.findByText(it.text)) }
        assertNull(StatusMessage.fromText("nothing like this"))
        // The RESEARCH_SPEED_NOT_IN_PLAN text must mention the BALANCED label held in
        // EffortPolicyText.
        assertTrue(EffortPolicyText in StatusMessage.RESEARCH_SPEED_NOT_IN_PLAN.text)
    }

    @Test
    fun effortGoalAndContinuation() {
        // Parsing trims and ignores case, and it accepts other words as aliases: quick gives
        // BALANCED, and further down standard gives DEEP.
        assertEquals(EffortLevel.BALANCED, EffortLevel.parse(" quick "))
        assertEquals(EffortLevel.DEEP, EffortLevel.parse("Deep"))
        assertNull(EffortLevel.parse("warp"))
        assertEquals(EffortLevel.FAST, EffortLevel.findAbove(EffortLevel.LIGHTNING))
        assertNull(EffortLevel.findAbove(EffortLevel.DEEP))
        // atMost caps EXTREME at FAST, and the INSTANT floor from atLeast then leaves it at FAST.
        assertEquals(EffortLevel.FAST, EffortLevel.EXTREME.atMost(EffortLevel.FAST).atLeast(EffortLevel.INSTANT))
        assertEquals("5–11 min", EffortLevel.FAST.timeLabel)
        assertEquals("≤ 15 s", EffortLevel.INSTANT.timeLabel)
        assertEquals("\$0.02–\$0.15", EffortLevel.FAST.costRange)
        // Levels serialize as their enum name, and unknown names fail to decode rather than
        // falling back.
        assertEquals("\"DEEP\"", Json.encodeToString(EffortLevel.serializer(), EffortLevel.parse("standard")!!))
        assertFailsWith<SerializationException> { Json.decodeFromString(EffortLevel.serializer(), "\"warp\"") }

        // 400 of 1000 words with one section left is a goal that is still open.
        val progress = GoalProgress(targetWords = 1000, deliveredWords = 400, sectionsLeft = listOf("End"), chunk = 2, state = GoalState.entries.first())
        assertEquals(progress, GoalProgress.parse(progress.encode()))
        assertNull(GoalProgress.parse("{not json"))
        // An unknown state name decodes as UNKNOWN instead of failing the parse.
        assertEquals(GoalState.UNKNOWN, GoalProgress.parse("""{"state":"FROM_THE_FUTURE"}""")?.state)
        assertTrue(progress.open)

        // The request carries an "Update this earlier result" block, and stripMarkers is expected
        // to remove it along with the continuation data, leaving only "Go on".
        val composed = ContinuationText.composeContinuation("Go on\n\nUpdate this earlier result from the same chat:\nold", progress, "Earlier text")
        assertEquals("Go on", ContinuationText.stripMarkers(composed))
        assertEquals(progress to "Earlier text", ContinuationText.parseContinuation(composed))
        // Text after CONTINUE_MARKER that isn't valid continuation data makes the parse return
        // null.
        assertNull(ContinuationText.parseContinuation("Go on" + ContinuationText.CONTINUE_MARKER + "garbage\ntext"))
    }

    @Test
    fun workflowStateParsing() {
        // Upper-case state names and phase names both parse: IDLE gives IdleState, and Writing
        // gives a running state in that phase.
        assertEquals(WorkflowState.IdleState, WorkflowState.parse("IDLE"))
        assertEquals(WorkflowState.RunningState(WorkflowPhase.Writing), WorkflowState.parse("Writing"))
        val failed = WorkflowState.parse("FAILED_RECOVERY_CANCELLED")
        // An unknown phase after FAILED_ keeps its raw text in rawSuffix with a null phase, the
        // _CANCELLED suffix sets cancelled, and name rebuilds the original string.
        assertEquals(WorkflowState.FailedState(null, cancelled = true, rawSuffix = "RECOVERY"), failed)
        assertEquals("FAILED_RECOVERY_CANCELLED", failed.name)
        assertEquals(WorkflowState.FailedState(WorkflowPhase.Planning, false), WorkflowState.parse("FAILED_Planning"))
        // Unrecognised names are kept in UnknownState instead of being rejected.
        assertEquals(WorkflowState.UnknownState("??"), WorkflowState.parse("??"))
        assertTrue(WorkflowState.isTerminalState("Complete"))
        assertFalse(WorkflowState.isTerminalState("Writing"))
        // With all three flags true plus a phase, fromFlags gives a cancelled failure at that
        // phase; with only the first flag true it gives CompleteState.
        assertEquals(WorkflowState.FailedState(WorkflowPhase.Writing, true), WorkflowState.fromFlags(true, true, true, WorkflowPhase.Writing))
        assertEquals(WorkflowState.CompleteState, WorkflowState.fromFlags(true, false, false, null))
    }

    private companion object {
        /**
         * BALANCED's display label, which the status-message test looks for.
         */
        val EffortPolicyText = EffortLevel.BALANCED.label
    }
}
