/*
 * Signs up through a local StandIns server, then creates a plan and a chat there. It binds a
 * temporary folder of ordinary, ignored, secret and chat-document files to the plan. It then
 * checks what DefaultAllFilesComponent lists and opens, first through its methods and then by
 * clicking a row of AllFilesScreen in an off-screen scene. The order of steps matters: init
 * redirects user.home before any field uses storage, the server is started before base reads its
 * port, and signIn runs before the store is built from its state. stop disposes the store and
 * stops the server after the test.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.api.plan.PlanDto
import com.bravitro.engine.api.session.CreateSessionRequest
import com.bravitro.engine.api.session.CreateSessionResponse
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.UiTestTags
import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.desktop.DesktopFlavor
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.net.callRpc
import com.bravitro.engine.client.storage.DesktopPaths
import com.bravitro.engine.client.strings.resolver
import com.bravitro.engine.stubs.StandIns
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.cio.CIO
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import java.nio.file.Files
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.time.Clock
import kotlin.time.Duration.Companion.hours
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/** The All Files pane lists the files of the account's project folders on this device. */
class AllFilesTest {
    init {
        // Points user.home at a new temporary folder before the fields below are set up, so
        // desktop storage is written there.
        System.setProperty("user.home", Files.createTempDirectory("allfiles-home").toString())
        // runCatching lets the test go on if installIdentity throws, for example when it already
        // ran in this JVM.
        runCatching { DesktopPaths.installIdentity("allfilestest", "All Files Test") }
    }

    private val standIns = StandIns("http://127.0.0.1")
    /**
     * Port 0 lets the system choose a free port; base reads the port that was actually bound.
     */
    private val server = standIns.start("127.0.0.1", 0)
    private val base = "http://127.0.0.1:" + runBlocking { server.engine.resolvedConnectors().first().port }
    /**
     * Assigned at the start of the test, because the store needs the signed-in state that signIn
     * returns.
     */
    private lateinit var store: AccountStateStore

    @AfterTest
    fun stop() {
        store.dispose()
        server.stop()
    }

    @Test
    fun `the files of a bound project folder and its chats' documents are listed, its ignored and secret files are not`() = runBlocking<Unit> {
        // The setting callback returns base only for engine.daemon.url and null for every other
        // key.
        store = AccountStateStore(DesktopFlavor.load(setting = { p, _ -> base.takeIf { p == "engine.daemon.url" } }), MutableStateFlow(signIn()))
        val plan = callRpc<PlanDto>(store, "plan.create", buildJsonObject { put("title", "Heater letter") })
        // A chat of the project whose document was saved into the project's folder.
        val chat = store.httpClient.post("/v1/sessions") { contentType(ContentType.Application.Json); setBody(CreateSessionRequest(plan.id)) }
            .body<CreateSessionResponse>().sessionId
        // The rename matters: the chat's document is listed under this title.
        callRpc<JsonElement>(store, "session.rename", buildJsonObject { put("session_id", chat); put("title", "Heater wiring") })
        val folder = Files.createTempDirectory("allfiles").toFile().canonicalFile
        // Only notes.md, src/main.py and the chat's document.md are expected in the list; .env and
        // the node_modules file must be left out.
        listOf("notes.md", "src/main.py", ".env", "node_modules/lib/index.js", "deliverables/$chat/document.md").forEach {
            folder.resolve(it).apply { parentFile.mkdirs() }.writeText("x")
        }
        // Binding the folder to the plan makes the plan's title the projectTitle of every entry.
        store.createDocumentStorage().bindFolder(plan.id, folder.path)

        val opened = mutableListOf<String>()
        val chatsOpened = mutableListOf<String>()
        val component = DefaultAllFilesComponent(
            DefaultComponentContext(LifecycleRegistry()), store, onBack = {}, onFolderSelected = {},
            onFileOpen = { path, _ -> opened += path }, onChatOpen = { id, _, _, _ -> chatsOpened += id }, strings = resolver(emptyMap(), Language.ENGLISH),
        )
        // Waits up to 20 seconds for the first Ready state that is not refreshing, then casts it.
        val ready = withTimeout(20_000) { component.state.first { it is ScreenState.Ready && !it.isRefreshing } } as ScreenState.Ready
        // Entries are sorted by the name shown. The chat's document.md is shown as its chat title
        // plus .md, and other files by file name only, without the folder path.
        assertEquals(listOf("Heater wiring.md", "main.py", "notes.md"), ready.entries.map { it.name })
        assertEquals(setOf("Heater letter"), ready.entries.map { it.projectTitle }.toSet())
        // Entry 1 is main.py; openEntry hands its full path under the bound folder to onFileOpen.
        component.openEntry(ready.entries[1])
        assertEquals(listOf(folder.resolve("src/main.py").path), opened)
        // The chat's document opens its chat.
        component.openEntry(ready.entries[0])
        assertEquals(listOf(chat), chatsOpened)

        // On the pane, a row of the list opens its file.
        val strings = resolver(emptyMap(), Language.ENGLISH)
        // The scene is 800x600 and is given the same English strings as the component.
        val scene = ImageComposeScene(800, 600) {
            CompositionLocalProvider(LocalStringResolver provides strings) { AllFilesScreen(component) }
        }
        // Flattens the semantics tree depth-first, starting with the node itself.
        fun walk(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap(::walk)
        try {
            scene.render()
            val row = scene.semanticsOwners.flatMap { walk(it.unmergedRootSemanticsNode) }
                .first { n -> n.config.getOrNull(SemanticsProperties.TestTag) == UiTestTags.allFilesRowKey(2) }
            // A press and a release at the row's centre in root coordinates act as a click, and
            // the render afterwards lets the scene handle it.
            scene.sendPointerEvent(PointerEventType.Press, row.boundsInRoot.center)
            scene.sendPointerEvent(PointerEventType.Release, row.boundsInRoot.center)
            scene.render()
        } finally { scene.close() }
        // The click must have opened notes.md, added after main.py's path.
        assertEquals(folder.resolve("notes.md").path, opened.last())
    }

    /**
     * Signs up with a fixed email and password, then verifies with the last code StandIns' auth
     * holds for that email. It builds SignedIn from the returned access token and user id, with an
     * expiry one hour from now.
     */
    private suspend fun signIn(): AuthState.SignedIn = HttpClient(CIO).use { http ->
        val email = "files@example.com"
        // Posts the body as JSON to /auth/v1/path and parses the reply text as a JSON object.
        suspend fun auth(path: String, body: String) = Json.parseToJsonElement(
            http.post("$base/auth/v1/$path") { contentType(ContentType.Application.Json); setBody(body) }.bodyAsText(),
        ).jsonObject
        auth("signup", """{"email":"$email","password":"files-pass-1"}""")
        val session = auth("verify", """{"type":"signup","email":"$email","token":"${standIns.auth.lastCode(email)}"}""")
        val userId = session.getValue("user").jsonObject.getValue("id").jsonPrimitive.content
        AuthState.SignedIn(session.getValue("access_token").jsonPrimitive.content, userId, Clock.System.now() + 1.hours)
    }
}
