/*
 * Checks the streaming text helpers: parsing session events from JSON, framing and reading
 * server-sent event lines, turning a chunked model answer into section and task events, and
 * building chat requests and reading replies. Each test feeds in literal strings and compares the
 * results with fixed values. The parser test relies on one StreamParser keeping its state across
 * parse calls.
 */
package com.bravitro.engine.api

import com.bravitro.engine.api.sse.SessionEventType
import com.bravitro.engine.api.sse.parseSessionEvent
import com.bravitro.order66k.api.ai.models.ContentPart
import com.bravitro.order66k.api.ai.models.OpenAIChatUtil
import com.bravitro.order66k.api.ai.models.OpenAIImageContent
import com.bravitro.order66k.api.models.TaskItem
import com.bravitro.order66k.api.sse.MetadataPayload
import com.bravitro.order66k.api.sse.SseFormatter
import com.bravitro.order66k.api.streaming.AnswerSection
import com.bravitro.order66k.api.streaming.StreamParser
import com.bravitro.order66k.api.streaming.StreamResult
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.test.assertTrue

class StreamingTest {
    @Test
    fun sessionEventParserReadsKnownAndUnknownTypes() {
        // Extra JSON fields are ignored rather than failing the parse.
        val event = parseSessionEvent("""{"type":"text_delta","text":"Hi","extra":1}""")
        assertEquals(SessionEventType.TEXT_DELTA, event.type)
        assertEquals("Hi", event.text)
        // A type the enum doesn't know becomes UNKNOWN, while session_error is accepted as ERROR;
        // text that isn't JSON throws.
        assertEquals(SessionEventType.UNKNOWN, parseSessionEvent("""{"type":"from_a_newer_engine"}""").type)
        assertEquals(SessionEventType.ERROR, parseSessionEvent("""{"type":"session_error","error":"boom"}""").type)
        assertFailsWith<Exception> { parseSessionEvent("not json") }
    }

    @Test
    fun sseFormatterFramesAndReadsLines() {
        // Each line of the payload gets its own data: prefix, and a blank line ends the event.
        assertEquals("data: a\ndata: b\n\n", SseFormatter.formatData("a\nb"))
        assertEquals("data: [ERROR] boom\n\n", SseFormatter.formatError("boom"))
        // trimEnd removes the ending blank line so extractData sees a single line.
        val payload = SseFormatter.extractData(SseFormatter.done().trimEnd())
        assertTrue(payload != null && SseFormatter.isDone(payload))
        assertTrue(SseFormatter.isHeartbeat(SseFormatter.heartbeat().trimEnd()))
        // The error text comes back with the prefix removed and the trailing space trimmed.
        assertEquals("boom", SseFormatter.extractError("[ERROR] boom "))
        val meta = MetadataPayload(tasks = listOf(TaskItem("two sum")), modelUsed = "m")
        val line = SseFormatter.extractData(SseFormatter.encodeMetadata(meta).trimEnd())!!
        assertEquals(meta, SseFormatter.decodeMetadata(line))
        // Malformed metadata yields null instead of throwing.
        assertNull(SseFormatter.decodeMetadata("{broken"))
    }

    @Test
    fun streamParserEmitsSectionsAndOneTask() {
        // One parser is reused, so text from the first chunk is still held when the second
        // arrives.
        val parser = StreamParser()
        val first = assertIs<StreamResult.Multiple>(parser.parse("## Problem\nAdd two numbers.\n"))
        assertEquals(StreamResult.SectionChange(AnswerSection.PROBLEM), first.results.first())
        val second = assertIs<StreamResult.Multiple>(parser.parse("**Solution:**\nreturn a + b"))
        // The problem text is emitted as a task only when the next section starts, ahead of that
        // section change.
        assertEquals(StreamResult.TaskExtracted(TaskItem("Add two numbers.")), second.results[0])
        assertEquals(StreamResult.SectionChange(AnswerSection.SOLUTION), second.results[1])
        // Nothing is left to emit on flush, and an empty chunk is Pending as well.
        assertEquals(StreamResult.Pending, parser.flush())
        assertEquals(StreamResult.Pending, StreamParser().parse(""))
        // Five hashes are not read as a heading, while a level-three "Theory" heading maps to
        // APPROACH.
        assertNull(AnswerSection.parseHeading("##### Answer"))
        assertEquals(AnswerSection.APPROACH, AnswerSection.parseHeading("### Theory: why"))
    }

    @Test
    fun openAiChatUtilBuildsRequestsAndReadsReplies() {
        val request = OpenAIChatUtil.buildCompletionRequest(
            "m", "hello", imageData = "iVBORxyz", temperature = 0.5, stop = "END", systemPrompt = "be brief",
        )
        assertEquals(listOf("system", "user"), request.messages.map { it.role })
        val image = assertIs<OpenAIImageContent>(request.messages[1].content[1])
        assertEquals("data:image/png;base64,iVBORxyz", image.imageUrl.url)
        // The request is expected to leave temperature unset even though 0.5 is passed, while stop
        // is kept.
        assertNull(request.temperature)
        assertEquals("END", request.stop)
        // The reply text comes from choices[0].message.content, and input that isn't JSON gives an
        // empty string.
        assertEquals("ok", OpenAIChatUtil.extractCompletionText("""{"choices":[{"message":{"content":"ok"}}],"id":"x"}"""))
        assertEquals("", OpenAIChatUtil.extractCompletionText("oops"))
        assertEquals(ContentPart.Reasoning("r"), OpenAIChatUtil.parseStreamChunk("""{"choices":[{"delta":{"reasoning_content":"r"}}]}"""))
        // When a chunk has both content and reasoning_content, extractStreamText returns the
        // content; the [DONE] sentinel parses to null.
        assertEquals("t", OpenAIChatUtil.extractStreamText("""{"choices":[{"delta":{"content":"t","reasoning_content":"r"}}]}"""))
        assertNull(OpenAIChatUtil.parseStreamChunk("[DONE]"))
    }
}
