package com.bravitro.engine.client.screens

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.bravitro.engine.api.git.FileTreeNode
import com.bravitro.engine.api.git.flatten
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
import com.bravitro.engine.client.screens.state.LoadState
import com.bravitro.engine.client.storage.DesktopPaths
import com.bravitro.engine.client.storage.ProjectFolderBinding
import com.bravitro.engine.client.strings.resolver
import com.bravitro.engine.stubs.StandIns
import com.russhwolf.settings.PropertiesSettings
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.cio.CIO
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.nio.file.Files
import java.util.Properties
import javax.imageio.ImageIO
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlin.time.Clock
import kotlin.time.Duration.Companion.hours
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
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/** A project opened from the stand-in daemon shows the file tree of its folder on this device. */
class ProjectDetailTest {
    /**
     * user.home is pointed at a new temp directory before any field is built, so desktop paths
     * resolved later fall inside it. runCatching swallows any exception from installIdentity.
     */
    init {
        System.setProperty("user.home", Files.createTempDirectory("project-home").toString())
        runCatching { DesktopPaths.installIdentity("projecttest", "Project Test") }
    }

    private val standIns = StandIns("http://127.0.0.1")
    private val server = standIns.start("127.0.0.1", 0)
    /**
     * With port 0, the port actually bound is read from the engine's first resolved connector.
     */
    private val base = "http://127.0.0.1:" + runBlocking { server.engine.resolvedConnectors().first().port }
    /**
     * Passed as the scope of each component and cancelled after every test.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val strings = resolver(emptyMap(), Language.ENGLISH)
    /**
     * Each test assigns this. stop() calls dispose on it, so reading it before it is set throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var store: AccountStateStore

    @AfterTest
    fun stop() {
        // Cancels component work first, then disposes the store, then stops the server.
        scope.cancel()
        store.dispose()
        server.stop()
    }

    @Test
    fun `a project opens with its folder's files tree`() = runBlocking<Unit> {
        val signedIn = signIn()
        store = AccountStateStore(DesktopFlavor.load(setting = { p, _ -> base.takeIf { p == "engine.daemon.url" } }), MutableStateFlow(signedIn))
        val plan = callRpc<PlanDto>(store, "plan.create", buildJsonObject { put("title", "Heater letter") })
        // The canonical file resolves symlinks in the temp path, so the path bound below is fully
        // resolved.
        val folder = Files.createTempDirectory("project").toFile().canonicalFile
        // Writes four files, creating parent directories as needed. Only two of them are expected
        // to come back in the tree.
        listOf("notes.md", "src/main.py", ".env", "node_modules/lib/index.js").forEach {
            folder.resolve(it).apply { parentFile.mkdirs() }.writeText("x")
        }
        // The binding keeps its data in an in-memory Properties object, so nothing is written to
        // disk. The lambda supplies the store's current account id.
        val binding = ProjectFolderBinding(PropertiesSettings(Properties()), signedIn.userId) { store.currentAccountId() }

        val component = ProjectDetailComponent(store, plan.id, binding, strings, onBack = {}, scope = scope)
        // Waits up to 20 s for the project state to leave Loading. The cast below fails the test
        // if the state is anything but Content.
        val project = withTimeout(20_000) { component.projectStateFlow.first { it !is LoadState.Loading } }
        assertEquals("Heater letter", (project as LoadState.Content).data.title)
        // The folder picked on the project's page is linked to the project.
        component.onBindFolder(folder.path)
        // Binding the folder must lead fetchState to a Content tree within 20 s.
        val tree = withTimeout(20_000) { component.fetchState.first { it is LoadState.Content } }
        // src is passed as the expanded set, so its children appear among the flattened rows.
        val rows = (tree as LoadState.Content).data.flatten(setOf("src"))
        // Only file rows are compared. .env and node_modules/lib/index.js were written but must be
        // absent, while src/main.py must show once src is expanded.
        assertEquals(setOf("notes.md", "src/main.py"), rows.map { it.node }.filterIsInstance<FileTreeNode.File>().map { it.path }.toSet())

        // The folder section lists the tree; a file row opens its preview.
        folder.resolve("notes.md").writeText("# Heater notes")
        val scene = ImageComposeScene(800, 600) {
            CompositionLocalProvider(LocalStringResolver provides strings) { ProjectDetailScreen(component) }
        }
        try {
            scene.awaitText("notes.md")
            // The src folder row must show and .env must not. All visible texts are printed on
            // failure.
            assertTrue("src" in scene.texts() && ".env" !in scene.texts(), scene.texts().toString())
            // Clicks the first node whose text list holds exactly notes.md.
            scene.click(scene.nodes().first { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == "notes.md" } })
            scene.awaitText("# Heater notes")
        } finally { scene.close() }
    }

    @Test
    fun `a project shows its chats, a row opens its chat and a new chat starts in the project`() = runBlocking<Unit> {
        val signedIn = signIn()
        store = AccountStateStore(DesktopFlavor.load(setting = { p, _ -> base.takeIf { p == "engine.daemon.url" } }), MutableStateFlow(signedIn))
        val plan = callRpc<PlanDto>(store, "plan.create", buildJsonObject { put("title", "Heater letter") })
        // The session is created through the store's own client with a relative path. The request
        // carries plan.id, which ties the chat to the project.
        val chat = store.httpClient.post("/v1/sessions") { contentType(ContentType.Application.Json); setBody(CreateSessionRequest(plan.id)) }
            .body<CreateSessionResponse>().sessionId
        // Renames the chat so its row can be found by the title Heater wiring.
        callRpc<JsonElement>(store, "session.rename", buildJsonObject { put("session_id", chat); put("title", "Heater wiring") })
        val opened = MutableStateFlow<String?>(null)
        val binding = ProjectFolderBinding(PropertiesSettings(Properties()), signedIn.userId) { store.currentAccountId() }
        // The trailing lambda records which session id the screen asks to open.
        val component = ProjectDetailComponent(store, plan.id, binding, strings, onBack = {}, scope = scope) { opened.value = it }
        val scene = ImageComposeScene(800, 600) {
            CompositionLocalProvider(LocalStringResolver provides strings) { ProjectDetailScreen(component) }
        }
        try {
            scene.awaitText("Heater wiring")
            // The chat list's first row is the only chat, so its key index is 0.
            scene.click(scene.nodes().first { it.config.getOrNull(SemanticsProperties.TestTag) == UiTestTags.projectDetailSessionItemKey(0) })
            assertEquals(chat, withTimeout(20_000) { opened.first { it != null } })
            // The flow is cleared so the next wait returns the new session id and not the old one.
            opened.value = null
            scene.click(scene.nodes().first { it.config.getOrNull(SemanticsProperties.TestTag) == UiTestTags.projectDetailFreshSession })
            val fresh = withTimeout(20_000) { opened.first { it != null } }
            // The fresh chat must belong to the project as well, so the project now lists exactly
            // these two sessions.
            assertEquals(setOf(chat, fresh), component.fetchProjectChats().map { it.sessionId }.toSet())
        } finally { scene.close() }
    }

    @Test
    fun `a project lists the files its chats made and a row opens one, a picture as a picture`() = runBlocking<Unit> {
        val signedIn = signIn()
        store = AccountStateStore(DesktopFlavor.load(setting = { p, _ -> base.takeIf { p == "engine.daemon.url" } }), MutableStateFlow(signedIn))
        val plan = callRpc<PlanDto>(store, "plan.create", buildJsonObject { put("title", "Heater letter") })
        val chat = store.httpClient.post("/v1/sessions") { contentType(ContentType.Application.Json); setBody(CreateSessionRequest(plan.id)) }
            .body<CreateSessionResponse>().sessionId
        callRpc<JsonElement>(store, "session.rename", buildJsonObject { put("session_id", chat); put("title", "Heater wiring") })
        // Pushes a text file to the chat's mirror through the daemon. The reply is not checked.
        store.httpClient.post("/v1/sessions/$chat/mirror/push") {
            contentType(ContentType.Application.Json); setBody("""{"rel_path":"out/report.md","content_utf8":"# Heater report"}""")
        }
        // A picture the chat made.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        standIns.accounts.of(signedIn.userId).sessions.getValue(chat).files["pictures/heater.png"] = png
        val binding = ProjectFolderBinding(PropertiesSettings(Properties()), signedIn.userId) { store.currentAccountId() }
        val component = ProjectDetailComponent(store, plan.id, binding, strings, onBack = {}, scope = scope)
        val scene = ImageComposeScene(800, 600) {
            CompositionLocalProvider(LocalStringResolver provides strings) { ProjectDetailScreen(component) }
        }
        try {
            // Not on this device (no folder bound): the row opens the file from its chat's files.
            scene.awaitText("report.md")
            // Row 0 is taken to be report.md and row 1 heater.png, matching the order in which the
            // two were added.
            scene.click(scene.nodes().first { it.config.getOrNull(SemanticsProperties.TestTag) == UiTestTags.projectDetailFileRowKey(0) })
            scene.awaitText("# Heater report")
            // The picture opens in the preview as a picture, its bytes read from the chat's files.
            component.onCloseFile()
            scene.awaitText("heater.png")
            scene.click(scene.nodes().first { it.config.getOrNull(SemanticsProperties.TestTag) == UiTestTags.projectDetailFileRowKey(1) })
            // A picture is detected by an image node whose content description is exactly the file
            // name.
            fun picture() = scene.nodes().any { it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf("heater.png") }
            val until = System.currentTimeMillis() + 20_000
            // Polls for up to 20 s, rendering at the current nanoTime every 50 ms.
            while (!picture() && System.currentTimeMillis() < until) { scene.render(System.nanoTime()); Thread.sleep(50) }
            assertTrue(picture(), scene.texts().toString())
        } finally { scene.close() }
    }

    /**
     * Collects a node and all of its descendants, depth first, from the unmerged tree.
     */
    private fun walk(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap(::walk)
    private fun ImageComposeScene.nodes() = semanticsOwners.flatMap { walk(it.unmergedRootSemanticsNode) }
    /**
     * Flattens every text of every node into one list, in tree order.
     */
    private fun ImageComposeScene.texts() = nodes().flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
    /**
     * Renders and checks every 50 ms for up to 20 s. The final assert fails with the whole text
     * list if the text never showed.
     */
    private fun ImageComposeScene.awaitText(text: String) {
        val until = System.currentTimeMillis() + 20_000
        while (text !in texts() && System.currentTimeMillis() < until) { render(System.nanoTime()); Thread.sleep(50) }
        assertTrue(text in texts(), texts().toString())
    }
    /**
     * A click is a press then a release at the centre of the node's bounds, in root coordinates.
     */
    private fun ImageComposeScene.click(node: SemanticsNode) {
        sendPointerEvent(PointerEventType.Press, node.boundsInRoot.center)
        sendPointerEvent(PointerEventType.Release, node.boundsInRoot.center)
    }

    private suspend fun signIn(): AuthState.SignedIn = HttpClient(CIO).use { http ->
        val email = "project@example.com"
        suspend fun auth(path: String, body: String) = Json.parseToJsonElement(
            http.post("$base/auth/v1/$path") { contentType(ContentType.Application.Json); setBody(body) }.bodyAsText(),
        ).jsonObject
        auth("signup", """{"email":"$email","password":"project-pass-1"}""")
        val session = auth("verify", """{"type":"signup","email":"$email","token":"${standIns.auth.lastCode(email)}"}""")
        val userId = session.getValue("user").jsonObject.getValue("id").jsonPrimitive.content
        AuthState.SignedIn(session.getValue("access_token").jsonPrimitive.content, userId, Clock.System.now() + 1.hours)
    }
}
