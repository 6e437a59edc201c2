// Stand-in for the daemon's agent engine and media generators, which can't be had here (not a
// defect). A chat turn streams the words it was sent back as text deltas, then done; a picture is a
// PNG drawn with the prompt's text, a sound a WAV with one tone per word. Every run is paid work:
// an unpaid account gets ERR_PAYMENT_REQUIRED, an exhausted allowance ERR_BUDGET_EXHAUSTED.
package com.bravitro.engine.stubs

import com.bravitro.engine.api.command.CommandDto
import com.bravitro.engine.api.command.CommandReplyQueuedResponse
import com.bravitro.engine.api.command.CommandsListResponse
import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.image.ImageBrief
import com.bravitro.engine.api.image.SeriesBrief
import com.bravitro.engine.api.image.SeriesFormat
import com.bravitro.engine.api.image.SeriesFrame
import com.bravitro.engine.api.image.SeriesJob
import com.bravitro.engine.api.image.SeriesLookup
import com.bravitro.engine.api.image.SeriesPlan
import com.bravitro.engine.api.image.SeriesPlanRequest
import com.bravitro.engine.api.image.SeriesScene
import com.bravitro.engine.api.image.SeriesStartRequest
import com.bravitro.engine.api.image.SeriesState
import com.bravitro.engine.api.image.SeriesStatus
import com.bravitro.engine.api.media.MediaGenerationState
import com.bravitro.engine.api.media.SongBrief
import com.bravitro.engine.api.workflow.WorkflowStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.awt.Color
import java.awt.Font
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.Instant
import javax.imageio.ImageIO
import kotlin.math.PI
import kotlin.math.sin

class AgentStandIn(private val scope: CoroutineScope, private val wordDelayMs: Long = 40) {
    private val words = Regex("\\s+")

    fun execute(a: Account, p: JsonObject): JsonElement {
        if (!a.paid) throw DaemonError(ErrorCode.ERR_PAYMENT_REQUIRED)
        val session = a.session(p.str("session_id"))
        val sendId = p.str("send_id")
        // A resent payload (same send_id) gets the first answer again and starts nothing.
        sendId?.let { session.acceptedSends[it] }?.let { return it }
        val prompt = (p.str("prompt") ?: p.str("args")).orEmpty().trim()
        if (prompt.isEmpty()) throw DaemonError(ErrorCode.ERR_VALIDATION, "prompt is empty")
        if (session.status == WorkflowStatus.RUNNING) throw DaemonError(ErrorCode.ERR_WORKFLOW_ACTIVE)
        a.charge(cost(prompt))
        val jobId = newId("job")
        start(a, session, p.str("name") ?: "chat", prompt)
        val response = buildJsonObject { put("status", "accepted"); put("job_id", jobId) }
        sendId?.let { session.acceptedSends[it] = response }
        return response
    }

    /** A reply during a run is queued behind it; otherwise it starts the next turn. */
    fun reply(a: Account, p: JsonObject): JsonElement {
        if (!a.paid) throw DaemonError(ErrorCode.ERR_PAYMENT_REQUIRED)
        val session = a.session(p.str("session_id"))
        val prompt = p.str("prompt").orEmpty().trim()
        if (prompt.isEmpty()) throw DaemonError(ErrorCode.ERR_VALIDATION, "prompt is empty")
        a.charge(cost(prompt))
        val running = session.status == WorkflowStatus.RUNNING
        if (running) session.queued.addLast(prompt) else start(a, session, session.command ?: "chat", prompt)
        return enc(CommandReplyQueuedResponse.serializer(), CommandReplyQueuedResponse(
            routedTo = if (running) CommandReplyQueuedResponse.PENDING_CORRECTION else "run",
            sessionId = session.id, currentPhase = if (running) PHASE else null, queuedText = prompt, queuedCount = session.queued.size,
        ))
    }

    /** The commands this engine runs. */
    fun commands(): JsonElement = enc(CommandsListResponse.serializer(), CommandsListResponse(
        listOf(CommandDto(name = "chat", displayName = "Chat", description = "Streams back the words it was sent", isDefault = true)), 1,
    ))

    /** The session's run, in the shape of WorkflowRpcStatusResponse (api workflow/). */
    fun status(s: ChatSession): JsonElement = buildJsonObject {
        put("status", s.status.wireName)
        put("suspended", false)
        if (s.status == WorkflowStatus.RUNNING) put("current_phase", PHASE)
        s.command?.let { put("command", it) }
        s.runStartedMs?.let { put("elapsed_ms", (s.runEndedMs ?: System.currentTimeMillis()) - it) }
        put("delivered", s.status == WorkflowStatus.COMPLETE)
    }

    fun resume(a: Account, p: JsonObject): JsonElement {
        a.session(p.str("session_id"))
        // The stand-in engine asks no questions, so there is never an answer to take.
        throw DaemonError(ErrorCode.ERR_CONFLICT, "no question is pending in this session")
    }

    private fun start(a: Account, s: ChatSession, command: String, prompt: String) {
        val now = Instant.now().toString()
        s.status = WorkflowStatus.RUNNING
        s.command = command
        s.runStartedMs = System.currentTimeMillis()
        s.runEndedMs = null
        s.lastActivity = now
        if (s.title == null) s.title = prompt.split(words).take(6).joinToString(" ")
        a.lastUserMessageAt = now
        a.lastSource = "desktop"
        scope.launch {
            val parts = prompt.split(words)
            parts.forEachIndexed { i, word ->
                delay(wordDelayMs)
                a.emit(event("text_delta", s.id) { put("messageKind", "CONTENT"); put("text", if (i < parts.lastIndex) "$word " else word) })
            }
            synchronized(a) {
                s.runEndedMs = System.currentTimeMillis()
                s.lastActivity = Instant.now().toString()
                s.status = WorkflowStatus.COMPLETE
                a.emit(event("done", s.id) { put("stop_reason", "end_turn") })
                s.queued.removeFirstOrNull()?.let { start(a, s, command, it) }
            }
        }
    }

    private fun cost(text: String) = text.split(words).size * USD_PER_WORD

    val mediaMethods: Map<String, RpcHandler> = buildMap {
        put("image.interpret") { a, p ->
            paid(a)
            val prompt = p.str("prompt").orEmpty().trim().ifEmpty { throw DaemonError(ErrorCode.ERR_VALIDATION, "prompt is empty") }
            val refs = (p["references"] as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.content }
            enc(ImageBrief.serializer(), ImageBrief(prompt = prompt, references = refs?.ifEmpty { null }))
        }
        put("image.start") { a, p -> startMedia(a, p, IMAGE, USD_PER_PICTURE) { "pictures/$it.png" to ("image/png" to png(p.str("prompt").orEmpty())) } }
        put("image.wait") { a, p -> mediaStatus(a.media[p.str("operation_id")], IMAGE) }
        put("image.save") { a, p -> mediaStatus(a.media[p.str("operation_id")], IMAGE) }
        put("image.abort") { a, p -> mediaStatus(abort(a, p.str("operation_id")), IMAGE) }
        put("audio.interpret") { a, p ->
            paid(a)
            val description = p.str("description").orEmpty().trim().ifEmpty { throw DaemonError(ErrorCode.ERR_VALIDATION, "description is empty") }
            enc(SongBrief.serializer(), SongBrief(description = description, lyrics = p.str("lyrics"), durationSeconds = p.int("duration_seconds")))
        }
        put("audio.start") { a, p ->
            startMedia(a, p, AUDIO, USD_PER_SOUND) {
                "sounds/$it.wav" to ("audio/wav" to wav(p.str("text").orEmpty(), (p.int("duration_seconds") ?: 90).coerceIn(1, 30)))
            }
        }
        put("audio.wait") { a, p -> mediaStatus(a.media[p.str("operation_id")], AUDIO) }
        put("audio.save") { a, p -> mediaStatus(a.media[p.str("operation_id")], AUDIO) }
        put("audio.abort") { a, p -> mediaStatus(abort(a, p.str("operation_id")), AUDIO) }
        put("series.plan") { a, p ->
            paid(a)
            val req = p.decode(SeriesPlanRequest.serializer())
            a.session(req.sessionId)
            val text = req.prompt.trim().ifEmpty { throw DaemonError(ErrorCode.ERR_VALIDATION, "prompt is empty") }
            // One scene per sentence of the prompt.
            val sentences = text.split(Regex("(?<=[.!?])\\s+")).filter { it.isNotBlank() }.let { all -> req.scenes?.let { all.take(it) } ?: all }
            val plan = SeriesPlan(
                seriesId = req.revise?.seriesId ?: newId("ser"), format = req.format ?: SeriesFormat.CUSTOM,
                title = text.split(words).take(6).joinToString(" "), look = "",
                scenes = sentences.mapIndexed { i, s -> SeriesScene(id = "s${i + 1}", summary = s, prompt = s) },
            )
            enc(SeriesBrief.serializer(), SeriesBrief(plan = plan, estimateUsd = plan.scenes.size * USD_PER_PICTURE))
        }
        put("series.start") { a, p ->
            val req = p.decode(SeriesStartRequest.serializer())
            val session = a.session(req.sessionId)
            val before = a.series[req.plan.seriesId]
            val drawn = req.plan.scenes.filter { req.sceneIds.isEmpty() || it.id in req.sceneIds }
            a.charge(drawn.size * USD_PER_PICTURE)
            // A redrawn scene gets the next revision; the other frames stay as they were.
            val frames = req.plan.scenes.mapNotNull { scene ->
                val old = before?.frames?.firstOrNull { it.scene == scene.id }
                if (scene !in drawn) return@mapNotNull old
                session.files["series/${req.plan.seriesId}/${scene.id}.png"] = png(scene.prompt.ifEmpty { scene.summary })
                SeriesFrame(scene.id, (old?.revision ?: 0) + 1, newId("op"), MediaGenerationState.COMPLETE)
            }
            val cost = (before?.costUsd ?: 0.0) + drawn.size * USD_PER_PICTURE
            val job = SeriesJob(
                sessionId = session.id, plan = req.plan, state = SeriesState.COMPLETE, frames = frames,
                estimateUsd = req.plan.scenes.size * USD_PER_PICTURE, costUsd = cost, references = req.references, requestedText = req.requestedText,
            )
            a.series[req.plan.seriesId] = job
            enc(SeriesStatus.serializer(), SeriesStatus(job))
        }
        put("series.wait") { a, p -> seriesStatus(a, p) }
        // Drawing finishes within series.start, so there is nothing left to stop.
        put("series.abort") { a, p -> seriesStatus(a, p) }
    }

    private fun seriesStatus(a: Account, p: JsonObject): JsonElement {
        val lookup = p.decode(SeriesLookup.serializer())
        val job = lookup.seriesId?.let { a.series[it] } ?: a.series.values.lastOrNull { it.sessionId == lookup.sessionId }.takeIf { lookup.seriesId == null }
        return enc(SeriesStatus.serializer(), SeriesStatus(job))
    }

    private fun paid(a: Account) {
        if (!a.paid) throw DaemonError(ErrorCode.ERR_PAYMENT_REQUIRED)
    }

    private fun startMedia(a: Account, p: JsonObject, kind: String, usd: Double, make: (String) -> Pair<String, Pair<String, ByteArray>>): JsonElement {
        paid(a)
        val session = a.session(p.str("session_id"))
        val op = p.str("operation_id") ?: throw DaemonError(ErrorCode.ERR_RPC_INVALID_PARAMS, "operation_id missing")
        a.media[op]?.let { return mediaStatus(it, kind) }
        a.charge(usd)
        val (path, typed) = make(op)
        val (mime, bytes) = typed
        session.files[path] = bytes
        val job = buildJsonObject {
            put("request", p)
            put("state", "COMPLETE")
            put("artifacts", buildJsonArray {
                add(buildJsonObject { put("path", path); put("mimeType", mime); put("sizeBytes", bytes.size); put("sha256", sha256Hex(bytes)) })
            })
            put("costUsd", usd)
        }
        val status = mediaStatus(job, kind)
        a.media[op] = job
        a.emit(event(if (kind == IMAGE) "image_generation" else "audio_generation", session.id) {
            put(if (kind == IMAGE) "imageGeneration" else "audioGeneration", job)
        })
        return status
    }

    private fun abort(a: Account, op: String?): JsonObject? {
        val job = a.media[op] ?: return null
        if (job.str("state") !in setOf("QUEUED", "GENERATING", "SAVING")) return job
        return JsonObject(job + ("state" to JsonPrimitive("CANCELLED"))).also { a.media[op!!] = it }
    }

    /** The shape of ImageGenerationStatus / AudioGenerationStatus (api image/, media/). */
    private fun mediaStatus(job: JsonObject?, kind: String): JsonElement = buildJsonObject {
        put("job", job ?: JsonNull)
        if (kind == IMAGE) put("supportedQualities", buildJsonArray { add(JsonPrimitive("extreme")) })
        else put("supported_kinds", buildJsonArray { add(JsonPrimitive("speech")); add(JsonPrimitive("music")) })
    }

    /** One event in the shape of SessionEvent (api sse/). */
    private fun event(type: String, sessionId: String, fill: kotlinx.serialization.json.JsonObjectBuilder.() -> Unit) = buildJsonObject {
        put("type", type)
        put("session_id", sessionId)
        put("ts", System.currentTimeMillis())
        fill()
    }

    /** A 512x512 PNG with the prompt's words written on it. */
    private fun png(text: String): ByteArray {
        val image = BufferedImage(512, 512, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = Color(text.hashCode() or 0x404040)
        g.fillRect(0, 0, 512, 512)
        g.color = Color.BLACK
        g.font = Font(Font.SANS_SERIF, Font.PLAIN, 22)
        var y = 40
        text.split(words).chunked(5).forEach { line ->
            g.drawString(line.joinToString(" "), 20, y)
            y += 30
        }
        g.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    /** An 8 kHz mono 8-bit WAV of [seconds], one tone per word, pitched by the word. */
    private fun wav(text: String, seconds: Int): ByteArray {
        val rate = 8000
        val parts = text.split(words).filter { it.isNotEmpty() }.ifEmpty { listOf(text) }
        val samples = ByteArray(rate * seconds)
        val per = samples.size / parts.size
        for (i in samples.indices) {
            val freq = 220 + Math.floorMod(parts[(i / per).coerceAtMost(parts.lastIndex)].hashCode(), 660)
            samples[i] = (128 + 60 * sin(2 * PI * freq * i / rate)).toInt().toByte()
        }
        val out = ByteArrayOutputStream()
        fun int(v: Int) = out.write(byteArrayOf(v.toByte(), (v shr 8).toByte(), (v shr 16).toByte(), (v shr 24).toByte()))
        fun short(v: Int) = out.write(byteArrayOf(v.toByte(), (v shr 8).toByte()))
        out.write("RIFF".toByteArray()); int(36 + samples.size); out.write("WAVEfmt ".toByteArray())
        int(16); short(1); short(1); int(rate); int(rate); short(1); short(8)
        out.write("data".toByteArray()); int(samples.size); out.write(samples)
        return out.toByteArray()
    }

    private companion object {
        const val PHASE = "answer"
        const val IMAGE = "image"
        const val AUDIO = "audio"
        const val USD_PER_WORD = 0.0001
        const val USD_PER_PICTURE = 0.02
        const val USD_PER_SOUND = 0.05
    }
}
