/*
 * Feeds ServerSentEvent frames straight into SseEventCollector.emit inside a channelFlow and
 * checks the StreamItems it sends, in order. In the first test, the heartbeat yields no item, data
 * frames become Events carrying their id, and an unparsable data frame becomes an ERROR event. A
 * replay_complete frame becomes ReplayComplete. Error frames either throw an exception chosen by
 * their code or show as an ERROR event.
 */
package com.bravitro.engine.client.net

import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.sse.SessionEvent
import com.bravitro.engine.api.sse.SessionEventType
import io.ktor.sse.ServerSentEvent
import java.util.concurrent.atomic.AtomicReference
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking

/** The stream's frame rules (SseEventCollector): what each frame becomes, in arrival order. */
class SseEventCollectorTest {
    /**
     * Counts calls of the collector's session-gone callback.
     */
    private var gone = 0

    private fun collect(vararg frames: ServerSentEvent): List<StreamItem> = runBlocking {
        channelFlow {
            // The channelFlow scope is passed in twice, so what the collector sends ends up in the
            // list toList gathers. The only callback with an effect counts gone.
            val collector = SseEventCollector(
                AtomicReference(null), MutableStateFlow(null), MutableStateFlow(false), {}, MutableStateFlow(0),
                MutableStateFlow(null), {}, AtomicReference(0), MutableStateFlow(false), {}, this, {}, { gone++ },
                "s1", StreamCursor(), this,
            )
            frames.forEach { collector.emit(it) }
        }.toList()
    }

    /**
     * An ANSWER_PROGRESS event with only partial set, encoded with the client's EngineJson
     * settings.
     */
    private fun delta(text: String) =
        EngineJson.json.encodeToString(SessionEvent.serializer(), SessionEvent(type = SessionEventType.ANSWER_PROGRESS, partial = text))

    @Test
    fun framesBecomeEventsInOrderAndAnUnreadableOneAnErrorEvent() {
        val items = collect(
            ServerSentEvent(event = "heartbeat"),
            ServerSentEvent(data = delta("Hel"), id = "1"),
            ServerSentEvent(data = "{not json", id = "2"),
            ServerSentEvent(event = "replay_complete"),
            ServerSentEvent(data = delta("lo"), id = "3"),
        )
        // With the heartbeat dropped, four items remain; the replay marker has no id.
        assertEquals(listOf("1", "2", null, "3"), items.map { (it as? StreamItem.Event)?.id })
        assertEquals(StreamItem.ReplayComplete, items[2])
        assertEquals(listOf("Hel", "lo"), listOf(items[0], items[3]).map { (it as StreamItem.Event).event.partial })
        val unreadable = (items[1] as StreamItem.Event).event
        assertEquals(SessionEventType.ERROR, unreadable.type)
        assertTrue(unreadable.error!!.startsWith("parse_error"))
    }

    @Test
    fun errorFramesEndTheStreamByTheirCodeOrShowAsAnErrorEvent() {
        // Code 503 ends the stream with ServerErrorException and 403 with ForbiddenException.
        assertFailsWith<ServerErrorException> { collect(ServerSentEvent(event = "error", data = """{"error":"down","code":503}""")) }
        assertFailsWith<ForbiddenException> { collect(ServerSentEvent(event = "error", data = """{"error":"no","code":403}""")) }
        val goneCode = ErrorCode.ERR_SESSION_NOT_FOUND.rpcCode
        // The session-not-found RPC code throws SessionGoneException and calls the gone callback
        // once.
        assertFailsWith<SessionGoneException> { collect(ServerSentEvent(event = "error", data = """{"error":"gone","code":$goneCode}""")) }
        assertEquals(1, gone)
        // Code 7 does not throw; the frame shows as a single ERROR event carrying its error text.
        val shown = collect(ServerSentEvent(event = "error", data = """{"error":"quota","code":7}""")).single() as StreamItem.Event
        assertEquals(SessionEventType.ERROR to "quota", shown.event.type to shown.event.error)
    }
}
