package com.bravitro.engine.client.screens

import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.bravitro.engine.api.actions.Actions
import com.bravitro.engine.api.image.ImageGenerationRequest
import com.bravitro.engine.api.media.MediaGenerationState
import com.bravitro.engine.api.image.SeriesBrief
import com.bravitro.engine.api.image.SeriesPlanRequest
import com.bravitro.engine.api.image.SeriesStartRequest
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.sse.SessionEventType
import com.bravitro.engine.client.UiTestTags
import com.bravitro.engine.client.desktop.DesktopFlavor
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.net.callRpc
import com.bravitro.engine.stubs.StandIns
import io.ktor.client.HttpClient
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import java.net.ServerSocket
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** Pictures and picture series made in a chat, shown as the daemon stand-in's session stream delivers them. */
class PictureSeriesTest {
    /**
     * Port 0 lets the OS choose a free port, and the socket is closed at once. That way the base
     * URL can be built with that port before the server starts on it.
     */
    private val port = ServerSocket(0).use { it.localPort }
    /**
     * The base URL given to StandIns carries the same port that the server is started on below.
     */
    private val stand = StandIns("http://127.0.0.1:$port")
    private val server = stand.start("127.0.0.1", port)
    /**
     * With a SupervisorJob, one failing child launched in this scope does not cancel its siblings.
     * The whole scope is cancelled in close.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    @AfterTest
    fun close() {
        scope.cancel()
        server.stop()
    }

    @Test
    fun aPictureAndAPictureSeriesShowWhenTheStreamDeliversThem() = runBlocking {
        val signedIn = StandInSession.signUp(stand, "pictures@example.org")
        stand.accounts.setPaid(signedIn.userId)
        // Creates the session directly over HTTP, with the JWT as bearer token and an empty JSON
        // object as body. The !! fails the test if the reply has no session_id.
        val sessionId = HttpClient().use { http ->
            http.post("${stand.baseUrl}/v1/sessions") { bearerAuth(signedIn.jwt); contentType(ContentType.Application.Json); setBody("{}") }
                .bodyAsText().let { Json.parseToJsonElement(it).jsonObject["session_id"]!!.jsonPrimitive.content }
        }
        val spec = DesktopFlavor.load(setting = { p, _ -> stand.baseUrl.takeIf { p == "engine.daemon.url" } })
        val store = AccountStateStore(spec, MutableStateFlow(signedIn))
        store.authManager.accept()
        val vm = ChatViewModel(store, sessionId, scope)
        // Connecting here, before the RPCs below, means the view model is already listening when
        // the jobs start.
        vm.connectEvents()
        val json = EngineJson.json
        // Starts a single picture under the operation id op-fox. That id is matched later in the
        // UI state and in the picture tags.
        callRpc<JsonElement>(store, Actions.IMAGE_START, json.encodeToJsonElement(ImageGenerationRequest.serializer(), ImageGenerationRequest(sessionId, "op-fox", "a red fox")))
        // The two-sentence story is planned into a series brief. The !! fails if the reply has no
        // plan, and plan.seriesId later names the series card.
        val plan = callRpc<SeriesBrief>(store, Actions.SERIES_PLAN, json.encodeToJsonElement(SeriesPlanRequest.serializer(), SeriesPlanRequest(sessionId, "A fox wakes. The fox runs.")))
            .plan!!
        callRpc<JsonElement>(store, Actions.SERIES_START, json.encodeToJsonElement(SeriesStartRequest.serializer(), SeriesStartRequest(sessionId, plan, "a fox story")))
        // The picture is drawn a moment after its start; the series within its start.
        val state = withTimeout(10_000) {
            // Waits at most 10 s for the first state that holds both a picture-series job and a
            // COMPLETE job for op-fox. Both must be true in the same emitted state.
            vm.uiState().first { s -> s.mediaJobs.any { it.kind == SessionEventType.PICTURE_SERIES } && s.mediaJobs.any { it.operationId == "op-fox" && it.state == MediaGenerationState.COMPLETE } }
        }
        // single fails if the state holds more or fewer than one series job. The frames' operation
        // ids become the expected picture keys.
        val frames = state.mediaJobs.single { it.kind == SessionEventType.PICTURE_SERIES }.seriesJob!!.frames.map { it.operationId }

        // Card images get their bytes through sessionArtifactBytes, with this store and session.
        val scene = ImageComposeScene(700, 3000) { PictureSeriesCards(state.allMedia(), { sessionArtifactBytes(store, sessionId, it) }) }
        try {
            val pictures = listOf("op-fox") + frames
            var tags = emptySet<String>()
            // Renders up to 100 frames, each stamped 16,000,000 ns (16 ms) later than the one
            // before, with a 50 ms sleep between frames. That gives at most about 5 s for the
            // images to arrive before the assertion.
            for (frame in 0 until 100) {
                scene.render(frame * 16_000_000L)
                // Walks the unmerged tree depth first, so tags on nodes that merge into a parent
                // are still collected.
                fun walk(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap(::walk)
                tags = scene.semanticsOwners.flatMap { walk(it.unmergedRootSemanticsNode) }
                    .mapNotNull { it.config.getOrNull(SemanticsProperties.TestTag) }.toSet()
                // Stops polling as soon as every expected picture tag is present.
                if (pictures.all { UiTestTags.imagePictureKey(it) in tags }) break
                Thread.sleep(50)
            }
            // Comparing lists of booleans shows which picture is missing. For example, with two
            // frames, [true, true, false] means the second frame never showed. The collected tags
            // are printed on failure.
            assertEquals(pictures.map { true }, pictures.map { UiTestTags.imagePictureKey(it) in tags }, tags.toString())
            // The picture and the series each have their card; the series' frames stand only in the series' card.
            val cards = tags.filter { it.startsWith(UiTestTags.mediaHistoryKey("")) }.toSet()
            // Exactly two cards are expected: one for op-fox and one for the series. A card per
            // frame would make this fail.
            assertEquals(setOf(UiTestTags.mediaHistoryKey("op-fox"), UiTestTags.mediaHistoryKey(plan.seriesId)), cards)
        } finally {
            scene.close()
            store.dispose()
        }
    }
}
