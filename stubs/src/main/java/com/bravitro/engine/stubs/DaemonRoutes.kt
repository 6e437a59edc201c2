// Stand-in for the engine daemon's HTTP surface (it replaces the daemon, which can't be had here; not
// a defect): JSON-RPC at /v1/rpc, the account's SSE stream, REST sessions and their mirror, founding
// places, user key, speech token, transcription, web (cookie) session, health and flavor spec files.
package com.bravitro.engine.stubs

import com.bravitro.engine.api.artifacts.DeliverableNames
import com.bravitro.engine.api.auth.WebSessionConfig
import com.bravitro.engine.api.auth.WebSessionGrant
import com.bravitro.engine.api.error.ApiErrorResponse
import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.error.RpcErrorBody
import com.bravitro.engine.api.founding.FoundingProgrammeState
import com.bravitro.engine.api.holdstore.UserKeyRegisterRequest
import com.bravitro.engine.api.holdstore.UserKeyRegisterResponse
import com.bravitro.engine.api.plan.ProjectKind
import com.bravitro.engine.api.session.CreateSessionRequest
import com.bravitro.engine.api.session.CreateSessionResponse
import com.bravitro.engine.api.session.SessionDeleteRequest
import com.bravitro.engine.api.session.SessionListResponse
import com.bravitro.engine.api.speech.SpeechTokenResponse
import com.bravitro.engine.api.speech.TranscriptionResponse
import com.bravitro.engine.api.workspace.FilesNeededAck
import com.bravitro.engine.api.workspace.MirrorCommitRequest
import com.bravitro.engine.api.workspace.MirrorDiffRequest
import com.bravitro.engine.api.workspace.MirrorDiffResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.decodeURLPart
import io.ktor.http.content.PartData
import io.ktor.http.content.forEachPart
import io.ktor.server.request.receiveMultipart
import io.ktor.utils.io.toByteArray
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.header
import io.ktor.server.request.httpMethod
import io.ktor.server.request.receive
import io.ktor.server.request.receiveText
import io.ktor.server.response.header
import io.ktor.server.response.respond
import io.ktor.server.response.respondBytes
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.route
import io.ktor.server.sse.SSEServerContent
import io.ktor.server.sse.heartbeat
import io.ktor.sse.ServerSentEvent
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.time.Duration.Companion.seconds

class DaemonRoutes(
    private val accounts: Accounts,
    private val auth: AuthStandIn,
    private val rpc: DaemonRpc,
    private val flavorDir: File?,
) {
    private class WebSession(val userId: String, var csrf: String, var expiresAt: Long, val refreshUntil: Long, val shared: Boolean)

    private val webSessions = ConcurrentHashMap<String, WebSession>()
    private val random = SecureRandom()

    /** The account a request acts for: a valid bearer token, else a live cookie session (with CSRF on writes). */
    private fun accountFor(call: ApplicationCall): Account? {
        auth.userIdFor(call.bearer())?.let { return accounts.of(it) }
        val ws = webSession(call)?.takeIf { it.expiresAt > nowSeconds() } ?: return null
        if (call.request.httpMethod != HttpMethod.Get && call.request.header(WebSessionConfig.CSRF_HEADER_NAME) != ws.csrf) return null
        return accounts.of(ws.userId)
    }

    fun routes(route: Route) = route.apply {
        get("/healthz") { call.respondJson(buildJsonObject { put("status", "ok") }) }
        get("/health/live") { call.respondJson(buildJsonObject { put("status", "ok") }) }
        get("/checkout/{id}") {
            call.respondText("Stand-in checkout ${call.parameters["id"]}: nothing can be bought here and nothing is granted.")
        }
        get("/v1/flavor/{id}/spec") {
            val id = call.parameters["id"].orEmpty()
            val file = flavorDir?.resolve("$id.json")?.takeIf { id.matches(Regex("[A-Za-z0-9_.-]+")) && it.isFile }
            if (file == null) call.restError(DaemonError(ErrorCode.ERR_NOT_FOUND, "no flavor spec for $id"))
            else call.respondText(file.readText(), ContentType.Application.Json)
        }
        get(FOUNDING_PLACES) { call.respondJson(enc(FoundingProgrammeState.serializer(), rpc.foundingState())) }
        post("/v1/rpc") { rpcCall(call) }
        get("/v1/sessions/{accountId}/stream") { stream(call) }
        post("/v1/user/key") {
            withAccount(call) { a, body ->
                val key = body.json().decode(UserKeyRegisterRequest.serializer()).publicKeyDer
                if (key.isBlank()) throw DaemonError(ErrorCode.ERR_VALIDATION, "public_key_der is blank")
                a.userKeyKid = sha256Hex(key.toByteArray()).take(16)
                enc(UserKeyRegisterResponse.serializer(), UserKeyRegisterResponse(a.userKeyKid!!))
            }
        }
        // A speech service token is paid work: an unpaid account gets ERR_PAYMENT_REQUIRED.
        post("/v1/speech/token") {
            withAccount(call) { a, _ ->
                if (!a.paid) throw DaemonError(ErrorCode.ERR_PAYMENT_REQUIRED)
                val now = System.currentTimeMillis()
                enc(SpeechTokenResponse.serializer(), SpeechTokenResponse(token(), SPEECH_REGION, now + SPEECH_TOKEN_MS, SPEECH_TOKEN_MS, newId("stk")))
            }
        }
        // Transcribing a recorded clip (the form's `file` part) is paid work too.
        post("/v1/transcribe") {
            val account = accountFor(call) ?: return@post call.restError(DaemonError(ErrorCode.ERR_UNAUTHORIZED))
            if (!account.paid) return@post call.restError(DaemonError(ErrorCode.ERR_PAYMENT_REQUIRED))
            var clip: ByteArray? = null
            call.receiveMultipart().forEachPart { part ->
                if (part is PartData.FileItem && part.name == "file") clip = part.provider().toByteArray()
                part.dispose()
            }
            val wav = clip ?: return@post call.restError(DaemonError(ErrorCode.ERR_VALIDATION, "file part missing"))
            call.respondJson(enc(TranscriptionResponse.serializer(), TranscribeStandIn.transcribe(wav)))
        }
        route(WebSessionConfig.WEB_SESSION_PATH) { webSessionRoutes(this) }
        route("/v1/sessions") {
            get {
                withAccount(call) { a, body ->
                    val q = call.request.queryParameters
                    enc(SessionListResponse.serializer(), rpc.sessionList(a, q["project_id"], q["offset"]?.toIntOrNull() ?: 0, q["limit"]?.toIntOrNull() ?: 30))
                }
            }
            post {
                withAccount(call) { a, body ->
                    val req = body.json().decode(CreateSessionRequest.serializer())
                    // The plan id may name a plan or, as the client sends it, a project.
                    val plan = req.planId?.let { a.plans[it] }
                    val projectId = plan?.projectId ?: req.planId?.let { a.project(it).id } ?: a.projectOfKind(ProjectKind.DEFAULT_CHATS)!!.id
                    // A session id is letters, digits and hyphens: the client keeps the session's mirror files under it.
                    val session = ChatSession(newId("ses").replace('_', '-'), projectId, plan?.id, req.workingDirectory)
                    a.sessions[session.id] = session
                    enc(CreateSessionResponse.serializer(), CreateSessionResponse(session.id, "/v1/sessions/${session.id}/stream"))
                }
            }
            delete("/{id}") {
                withAccount(call) { a, body ->
                    val session = a.session(call.parameters["id"])
                    a.checkProof(body.json().decode(SessionDeleteRequest.serializer()).proof)
                    a.sessions.remove(session.id)
                    a.memories.replaceAll { if (it.sessionId == session.id) it.copy(sessionDeleted = true) else it }
                    null
                }
            }
            route("/{id}/mirror") { mirrorRoutes(this) }
        }
    }

    private fun mirrorRoutes(route: Route) = route.apply {
        get("/status") {
            // last_updated is sent even when null: the client requires the field. A mirror the device put files on carries
            // the runs' changes back and is required; an EMPTY one has nothing to hand back.
            withSession(call) { s, _ ->
                buildJsonObject { put("mirror_state", s.mirrorState); put("workspace_root", "/mirror/${s.id}"); put("last_updated", s.mirrorUpdated); put("mirror_required", s.mirrorState != "EMPTY") }
            }
        }
        post("/diff") {
            withSession(call) { s, body ->
                val client = body.json().decode(MirrorDiffRequest.serializer()).files.associate { it.path to it.sha256 }
                val mirror = s.files.mapValues { sha256Hex(it.value) }
                enc(MirrorDiffResponse.serializer(), MirrorDiffResponse(
                    changed = client.filter { (path, sha) -> mirror[path]?.let { it != sha } == true }.keys.sorted(),
                    onlyOnMirror = (mirror.keys - client.keys).sorted(),
                    onlyOnClient = (client.keys - mirror.keys).sorted(),
                    mirrorState = s.mirrorState,
                ))
            }
        }
        for (path in listOf("/upload", "/upload-file")) post(path) { upload(call) }
        post("/commit") {
            withSession(call) { s, body ->
                val req = body.json().decode(MirrorCommitRequest.serializer())
                // The digest covers one "path:sha256\n" line per file the device puts there (the runs' deliverables, which
                // its ignore rules never send, stand beside them), sorted by path.
                val manifest = s.files.entries.filterNot { DeliverableNames.isDeliverableLocation(it.key) }.sortedBy { it.key }
                    .joinToString("") { it.key + ":" + sha256Hex(it.value) + "\n" }
                if (sha256Hex(manifest.toByteArray()) != req.expectedSha256) throw DaemonError(ErrorCode.HashMismatch)
                s.mirrorState = "READY"
                s.mirrorUpdated = System.currentTimeMillis()
                buildJsonObject { put("mirror_state", s.mirrorState); put("files", s.files.size) }
            }
        }
        post("/push") {
            withSession(call) { s, body ->
                val req = body.json()
                val path = safePath(req.str("rel_path"))
                val bytes = req.str("content_utf8").orEmpty().toByteArray()
                if (req.str("sha256")?.let { it != sha256Hex(bytes) } == true) throw DaemonError(ErrorCode.HashMismatch)
                s.files[path] = bytes
                s.mirrorUpdated = System.currentTimeMillis()
                // The files the mirror took from the push (one per request).
                buildJsonObject { putJsonArray("files") { addJsonObject { put("path", path); put("sha256", sha256Hex(bytes)) } } }
            }
        }
        delete("/file") {
            withSession(call) { s, _ ->
                val path = safePath(call.request.queryParameters["relPath"])
                s.files.remove(path) ?: throw DaemonError(ErrorCode.ERR_NOT_FOUND, "no such file: $path")
                null
            }
        }
        post("/pull") {
            withSession(call) { s, body ->
                val paths = body.json()["paths"]?.jsonArray?.map { it.jsonPrimitive.content } ?: s.files.keys.toList()
                val zip = ByteArrayOutputStream()
                ZipOutputStream(zip).use { z -> paths.forEach { p -> s.files[p]?.let { z.putNextEntry(ZipEntry(p)); z.write(it); z.closeEntry() } } }
                zip.toByteArray()
            }
        }
        get("/download") {
            withSession(call) { s, _ -> s.files[call.request.queryParameters["relPath"]] ?: throw DaemonError(ErrorCode.ERR_NOT_FOUND, "no such file") }
        }
        post("/files-needed/ack") {
            withSession(call) { s, body ->
                val ack = body.json().decode(FilesNeededAck.serializer())
                s.filesNeededAcks[ack.requestId] = ack.missing
                buildJsonObject { put("request_id", ack.requestId); put("acknowledged", true) }
            }
        }
    }

    /**
     * One chunk of a file: it must start where the received bytes end; the last chunk is checked against the hash, when one is sent.
     * A seed's files leave the mirror UPLOADING until its commit; one file sent with its hash (/upload-file) is committed as it lands.
     */
    private suspend fun upload(call: ApplicationCall) = withSession(call) { s, body ->
        // The client URL-encodes the path to fit it in one header value.
        val path = safePath(call.request.header("X-Relative-Path")?.decodeURLPart())
        // The client sends the hash on the single-file route only; a chunked upload may come without it.
        val sha = call.request.header("X-File-Sha256")
        val offset = call.request.header("X-Upload-Offset")?.toLongOrNull() ?: 0L
        val total = call.request.header("X-Upload-Total")?.toLongOrNull() ?: (offset + body.size)
        val upload = if (offset == 0L) Upload(sha, total).also { s.uploads[path] = it } else s.uploads[path]
        if (upload == null || upload.bytes.size().toLong() != offset || upload.sha256 != sha) throw DaemonError(ErrorCode.UploadOffsetMismatch)
        upload.bytes.write(body)
        val complete = upload.bytes.size().toLong() >= total
        if (complete) {
            s.uploads.remove(path)
            val bytes = upload.bytes.toByteArray()
            if (sha != null && sha256Hex(bytes) != sha) throw DaemonError(ErrorCode.HashMismatch)
            s.files[path] = bytes
        }
        s.mirrorState = if (sha != null && complete) "READY" else "UPLOADING"
        buildJsonObject { put("rel_path", path); put("received", upload.bytes.size()); put("complete", complete) }
    }

    private fun webSessionRoutes(route: Route) = route.apply {
        post {
            val userId = auth.userIdFor(call.bearer())
                ?: return@post call.webError(HttpStatusCode.Unauthorized, "invalid_token")
            val shared = runCatching { call.receive<ByteArray>().json().bool("sharedComputer") }.getOrNull() ?: false
            val now = nowSeconds()
            val ttl = if (shared) WebSessionConfig.SHARED_COMPUTER_TTL_SECONDS else WebSessionConfig.DEFAULT_TTL_SECONDS
            val ws = WebSession(userId, token(), now + ttl, now + WebSessionConfig.LONG_TTL_SECONDS, shared)
            grant(call, token(), ws)
        }
        get {
            val ws = webSession(call)?.takeIf { it.expiresAt > nowSeconds() } ?: return@get call.webError(HttpStatusCode.Unauthorized, "no_session")
            call.respondJson(enc(WebSessionGrant.serializer(), ws.toGrant()))
        }
        post("/refresh") {
            val cookie = call.request.cookies[WebSessionConfig.SESSION_COOKIE_NAME]
            val ws = webSession(call)?.takeIf { it.refreshUntil > nowSeconds() }
                ?: return@post call.webError(HttpStatusCode.Unauthorized, "no_session")
            if (call.request.header(WebSessionConfig.CSRF_HEADER_NAME) != ws.csrf) return@post call.webError(HttpStatusCode.Forbidden, "csrf")
            // Refresh rotates the cookie and the CSRF token.
            webSessions.remove(cookie)
            ws.csrf = token()
            ws.expiresAt = minOf(ws.refreshUntil, nowSeconds() + WebSessionConfig.DEFAULT_TTL_SECONDS)
            grant(call, token(), ws)
        }
        delete {
            val ws = webSession(call) ?: return@delete call.webError(HttpStatusCode.Unauthorized, "no_session")
            if (call.request.header(WebSessionConfig.CSRF_HEADER_NAME) != ws.csrf) return@delete call.webError(HttpStatusCode.Forbidden, "csrf")
            webSessions.remove(call.request.cookies[WebSessionConfig.SESSION_COOKIE_NAME])
            call.response.header(HttpHeaders.SetCookie, "${WebSessionConfig.SESSION_COOKIE_NAME}=; Path=/; Max-Age=0; HttpOnly")
            call.respondText("", status = HttpStatusCode.NoContent)
        }
    }

    private suspend fun grant(call: ApplicationCall, cookie: String, ws: WebSession) {
        webSessions[cookie] = ws
        call.response.header(HttpHeaders.SetCookie, "${WebSessionConfig.SESSION_COOKIE_NAME}=$cookie; Path=/; HttpOnly; SameSite=Strict")
        call.respondJson(enc(WebSessionGrant.serializer(), ws.toGrant()))
    }

    private fun WebSession.toGrant() = WebSessionGrant(userId, csrf, expiresAt, refreshUntil, shared)

    private fun webSession(call: ApplicationCall) = call.request.cookies[WebSessionConfig.SESSION_COOKIE_NAME]?.let { webSessions[it] }

    private suspend fun ApplicationCall.webError(status: HttpStatusCode, code: String) =
        respondJson(buildJsonObject { put("error", code); put("message", code.replace('_', ' ')) }, status)

    private suspend fun rpcCall(call: ApplicationCall) {
        val account = accountFor(call)
        val request = runCatching { stubJson.parseToJsonElement(call.receiveText()).jsonObject }.getOrNull()
        val id = request?.get("id") ?: JsonNull
        fun error(e: DaemonError) = buildJsonObject {
            put("jsonrpc", "2.0")
            put("id", id)
            put("error", enc(RpcErrorBody.serializer(), RpcErrorBody(e.code.rpcCode, e.message ?: "", e.code.code)))
        }
        if (account == null) return call.respondJson(error(DaemonError(ErrorCode.ERR_UNAUTHORIZED)), HttpStatusCode.Unauthorized)
        val handler = request?.str("method")?.let { rpc.methods[it] }
        try {
            if (request == null || request.str("jsonrpc") != "2.0") throw DaemonError(ErrorCode.ERR_RPC_INVALID_REQUEST)
            if (handler == null) throw DaemonError(ErrorCode.ERR_RPC_METHOD_NOT_FOUND, "method not found: ${request.str("method")}")
            val params = request["params"] as? JsonObject ?: JsonObject(emptyMap())
            val result = synchronized(account) { handler(account, params) }
            call.respondJson(buildJsonObject { put("jsonrpc", "2.0"); put("id", id); put("result", result) })
        } catch (e: DaemonError) {
            // Payment refusals also show in the HTTP status, which the client's transport reads first.
            val status = if (e.code.httpStatus == 402) HttpStatusCode.PaymentRequired else HttpStatusCode.OK
            call.respondJson(error(e), status)
        }
    }

    /**
     * The event stream of the account (path id = account id) or of one of its sessions (path id = session id);
     * Last-Event-ID resumes after that event, no header starts at the newest.
     */
    private suspend fun stream(call: ApplicationCall) {
        val account = accountFor(call) ?: return call.restError(DaemonError(ErrorCode.ERR_UNAUTHORIZED))
        val id = call.parameters["accountId"]
        val sessionId = if (id == account.id) null else synchronized(account) { account.sessions[id]?.id }
            ?: return call.restError(DaemonError(ErrorCode.ERR_SESSION_NOT_FOUND, "no stream $id"))
        val asked = call.request.header(HttpHeaders.LastEventID)?.toLongOrNull()
        // A cursor beyond this log comes from before a restart: it resumes from the log's start.
        val start = if (asked == null) account.lastSeq.value else if (asked > account.lastSeq.value) 0L else asked
        call.response.header(HttpHeaders.CacheControl, "no-store")
        call.respond(SSEServerContent(call, {
            heartbeat {
                period = 10.seconds
                event = ServerSentEvent(event = "heartbeat")
            }
            var cursor = start
            var replayed = false
            account.lastSeq.collect {
                for ((seq, data) in account.eventsAfter(cursor, sessionId)) {
                    send(ServerSentEvent(data = data, id = seq.toString()))
                    cursor = seq
                }
                // The events the stream started behind are all sent: what follows is live.
                if (!replayed) send(ServerSentEvent(event = "replay_complete")).also { replayed = true }
            }
        }))
    }

    /** Runs [block] under the account's lock with the request body read; answers its JSON, bytes, or 204 for null. */
    private suspend fun withAccount(call: ApplicationCall, block: (Account, ByteArray) -> Any?) {
        val account = accountFor(call) ?: return call.restError(DaemonError(ErrorCode.ERR_UNAUTHORIZED))
        val body = call.receive<ByteArray>()
        try {
            when (val result = synchronized(account) { block(account, body) }) {
                null -> call.respondText("", status = HttpStatusCode.NoContent)
                is ByteArray -> call.respondBytes(result, ContentType.Application.OctetStream)
                else -> call.respondJson(result as JsonElement)
            }
        } catch (e: DaemonError) {
            call.restError(e)
        }
    }

    private suspend fun withSession(call: ApplicationCall, block: (ChatSession, ByteArray) -> Any?) =
        withAccount(call) { a, body -> block(a.session(call.parameters["id"]), body) }

    private fun safePath(path: String?): String {
        val p = path?.replace('\\', '/')?.trim() ?: throw DaemonError(ErrorCode.ERR_VALIDATION, "path missing")
        if (p.isEmpty() || p.startsWith("/") || p.split('/').any { it == ".." } || ':' in p) throw DaemonError(ErrorCode.PathTraversal)
        return p
    }

    private fun token(): String = ByteArray(24).also(random::nextBytes).let { Base64.getUrlEncoder().withoutPadding().encodeToString(it) }

    private fun nowSeconds() = System.currentTimeMillis() / 1000

    private fun ByteArray.json(): JsonObject =
        runCatching { stubJson.parseToJsonElement(decodeToString()).jsonObject }.getOrElse { throw DaemonError(ErrorCode.ERR_BAD_REQUEST, "body is not a JSON object") }

    private companion object {
        const val FOUNDING_PLACES = "/v1/founding/places"
        const val SPEECH_REGION = "local"
        const val SPEECH_TOKEN_MS = 600_000L
    }
}

internal suspend fun ApplicationCall.restError(e: DaemonError) =
    respondJson(enc(ApiErrorResponse.serializer(), ApiErrorResponse(e.message ?: e.code.clientMessage, e.code.rpcCode)), HttpStatusCode.fromValue(e.code.httpStatus))

internal suspend fun ApplicationCall.respondJson(body: JsonElement, status: HttpStatusCode = HttpStatusCode.OK) =
    respondText(body.toString(), ContentType.Application.Json, status)
