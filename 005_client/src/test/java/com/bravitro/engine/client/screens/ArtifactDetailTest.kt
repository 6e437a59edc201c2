/*
 * Opens ArtifactDetailComponent on a chat's document from a StandIns server on a free local port,
 * and checks what it shows and what it saves to the device. Each test signs an account up over the
 * HTTP auth routes and creates a session, sometimes pushing document.md into its mirror, then
 * builds an AccountStateStore signed in with that token. It waits on the component's state flow
 * for Content or Error and checks the text, the source, the copy written under the bound folder
 * and the rendered screen's texts. signedInStore sets the userId and store fields, and stop
 * disposes the store and stops the server after each test.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.api.session.SessionFilesListResponse
import com.bravitro.engine.api.workflow.WorkflowRpcStatusResponse
import com.bravitro.engine.api.workflow.WorkflowStatus
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.desktop.DesktopFlavor
import com.bravitro.engine.client.nav.ChatDeliverableLoader
import com.bravitro.engine.client.nav.DeliverableUploadJob
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.net.callRpc
import com.bravitro.engine.client.screens.state.LoadState
import com.bravitro.engine.client.storage.DesktopPaths
import com.bravitro.engine.client.storage.ProjectFolderBinding
import com.bravitro.engine.client.storage.ProjectStorage
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.strings.resolver
import com.bravitro.engine.stubs.StandIns
import com.russhwolf.settings.PropertiesSettings
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import java.io.File
import java.nio.file.Files
import java.util.Properties
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlin.time.Clock
import kotlin.time.Duration.Companion.hours
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/** A chat's generated document opens from the stand-in daemon and is saved to this device. */
class ArtifactDetailTest {
    /**
     * Runs before the fields below, so user.home already points at a fresh temp directory when the
     * server and stores are built; runCatching lets construction go on whatever installIdentity
     * throws.
     */
    init {
        System.setProperty("user.home", Files.createTempDirectory("artifact-home").toString())
        runCatching { DesktopPaths.installIdentity("artifacttest", "Artifact Test") }
    }

    /**
     * The server binds port 0, so the system picks any free port.
     */
    private val standIns = StandIns("http://127.0.0.1")
    private val server = standIns.start("127.0.0.1", 0)
    /**
     * The real port is read from the connector the engine resolved, so base, every HTTP call and
     * the client's daemon URL reach this server.
     */
    private val base = "http://127.0.0.1:" + runBlocking { server.engine.resolvedConnectors().first().port }
    /**
     * English with no overrides; the error and screen-text assertions compare against
     * strings.resolve of the same UiText keys, not literal text.
     */
    private val strings = resolver(emptyMap(), Language.ENGLISH)
    /**
     * The device folder the first test binds its session to; the saved deliverable is read back
     * from it.
     */
    private val folder = Files.createTempDirectory("artifact-device").toFile()
    /**
     * Set by signedInStore; it stays null in a test that fails before signing in, which is why
     * stop uses a safe call.
     */
    private var store: AccountStateStore? = null
    /**
     * Filled from the verify response; the folder binding and the StandIns account lookup in the
     * integrity test key on it.
     */
    private var userId = ""

    @AfterTest
    fun stop() {
        store?.dispose()
        server.stop()
    }

    /**
     * Builds the component as the route does. Without storage, readLocalFile and
     * saveToDeviceAction are both null, so the component has no device copy to read or save to;
     * with storage, sessionId must not be null or the !! throws.
     */
    private fun open(path: String, sessionId: String?, client: AccountStateStore, storage: ProjectStorage? = null) = ArtifactDetailComponent(
        DefaultComponentContext(LifecycleRegistry()), path, sessionId, client,
        // As the route: the chat's deliverables folder on this device.
        readLocalFile = storage?.let { ChatDeliverableLoader(sessionId!!, path, it, sessionId) },
        saveToDeviceAction = storage?.let { DeliverableUploadJob(it, sessionId!!, sessionId) },
        onBackAction = {}, onRetryAction = {}, strings = strings,
    )

    @Test
    fun `a generated document opens with the server copy and is saved to the device`() = runBlocking<Unit> {
        val text = "# Heater letter\n\nDear landlord, the heater is broken."
        val client = chatWithDocument(text)
        // Backed by in-memory Properties, so the binding lasts only for this test; the user-id
        // lambda returns the userId field set during sign-in.
        val binding = ProjectFolderBinding(PropertiesSettings(Properties()), userId) { userId }
        // Binding the session to the temp folder gives ProjectStorage a place on the device to
        // write the chat's deliverables.
        binding.bindFolder(client.second, folder.canonicalPath)
        val component = open("document.md", client.second, client.first, ProjectStorage(this, binding))
        // Waits for a Content state that also carries localContent, so the device copy has been
        // read, not merely the first Content emitted.
        val shown = withTimeout(20_000) { component.state.first { it is LoadState.Content && it.data.localContent != null } }
        val data = (shown as LoadState.Content).data
        assertEquals(text, data.content)
        assertEquals(ArtifactSource.SERVER, data.source)
        // The saved copy lands under deliverables/<sessionId>/document.md inside the bound folder,
        // byte for byte the text pushed to the mirror.
        assertEquals(text, File(folder, "deliverables/${client.second}/document.md").readText())

        // The screen shows the document with both copies to choose from.
        val scene = ImageComposeScene(800, 1200) {
            // The screen resolves its strings through LocalStringResolver, so the same resolver is
            // provided that the assertion uses for UiText.YOUR_COPY.
            CompositionLocalProvider(LocalStringResolver provides strings) { ArtifactDetailScreen(component) }
        }
        try {
            scene.render()
            // Walks the unmerged tree depth-first so texts held by nested nodes are all collected;
            // each node adds every entry of its Text property.
            fun walk(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap(::walk)
            val texts = scene.semanticsOwners.flatMap { walk(it.unmergedRootSemanticsNode) }
                .flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
            // The collected texts are the failure message, so a miss shows what the screen did
            // render.
            assertTrue(text in texts && strings.resolve(UiText.YOUR_COPY) in texts, texts.toString())
        } finally { scene.close() }
    }

    @Test
    fun `a document opens through its recorded version and a server copy that no longer matches it is not shown`() = runBlocking<Unit> {
        val text = "# Heater letter\n\nThe heater is fixed."
        val (client, sessionId) = chatWithDocument(text)
        // No storage: only the server copy can be read.
        val component = open("document.md", sessionId, client)
        val shown = withTimeout(20_000) { component.state.first { it is LoadState.Content } }
        assertEquals(text, (shown as LoadState.Content).data.content)
        // The daemon's copy changes behind its record (no new version): its hash no longer matches.
        standIns.accounts.of(userId).sessions.getValue(sessionId).files.getValue("document.md")[0] = '?'.code.toByte()
        // onRetry reloads; the expected error is the integrity failure with true as its second
        // field, where the missing-session case expects false.
        component.onRetry()
        assertEquals(
            LoadState.Error(strings.resolve(UiText.ARTIFACT_SERVER_INTEGRITY_FAILED), true),
            withTimeout(20_000) { component.state.first { it is LoadState.Error } },
        )
    }

    @Test
    fun `the document a write turn wrote is kept in the chat's files and opens`() = runBlocking<Unit> {
        // No document is pushed: the file must come from the run itself. The account is then made
        // paid and authManager.accept() is called before command.execute.
        val (client, sessionId) = chatWithDocument(null)
        standIns.accounts.setPaid(userId)
        client.authManager.accept()
        val chat = buildJsonObject { put("session_id", sessionId) }
        withTimeout(20_000) {
            callRpc<JsonElement>(client, "command.execute", buildJsonObject { put("session_id", sessionId); put("name", "start"); put("prompt", "a note about carrots") })
            // Polls workflow.status every 50 ms until COMPLETE; the surrounding withTimeout bounds
            // the start and the wait together to 20 s.
            while (callRpc<WorkflowRpcStatusResponse>(client, "workflow.status", chat).status != WorkflowStatus.COMPLETE) delay(50)
        }
        // The files drawer lists it in the chat's deliverables folder and opens it by that path.
        val document = "deliverables/$sessionId/document.md"
        // The list must hold exactly this one path, so the run put nothing else into the chat's
        // files.
        assertEquals(listOf(document), callRpc<SessionFilesListResponse>(client, "session.files.list", chat).files)
        val shown = withTimeout(20_000) { open(document, sessionId, client).state.first { it is LoadState.Content } }
        // The expected content is the prompt itself.
        assertEquals("a note about carrots", (shown as LoadState.Content).data.content)
    }

    @Test
    fun `without a session or a copy on the device the artifact reports it is missing`() = runBlocking<Unit> {
        // An anonymous client whose flavor reads only engine.daemon.url from settings; open gets a
        // null session id and no storage.
        val client = AccountStateStore(DesktopFlavor.load(setting = { p, _ -> base.takeIf { p == "engine.daemon.url" } }), MutableStateFlow<AuthState>(AuthState.Anonymous))
        store = client
        // Takes the first state past Loading, so whichever result settles first is the one
        // checked.
        val state = withTimeout(20_000) { open("document.md", null, client).state.first { it !is LoadState.Loading } }
        assertEquals(LoadState.Error(strings.resolve(UiText.ARTIFACT_MISSING_SESSION), false), state)
    }

    /** A signed-in client and a chat whose mirror holds document.md with [text] (none without a text). */
    private suspend fun chatWithDocument(text: String?) = signedInStore { http, jwt ->
        val sessionId = http.post("$base/v1/sessions") { bearerAuth(jwt); contentType(ContentType.Application.Json); setBody("{}") }
            .bodyAsText().let { Json.parseToJsonElement(it).jsonObject.getValue("session_id").jsonPrimitive.content }
        // Pushed only when text is given; String.serializer encodes it so quotes and newlines such
        // as the \n\n in these documents stay valid inside the hand-written JSON body.
        if (text != null) http.post("$base/v1/sessions/$sessionId/mirror/push") {
            bearerAuth(jwt); contentType(ContentType.Application.Json)
            setBody("""{"rel_path":"document.md","content_utf8":${Json.encodeToString(String.serializer(), text)}}""")
        }
        // The lambda's result is the session id that signedInStore pairs with the store.
        sessionId
    }

    /**
     * Signs a fresh account up, reads the code StandIns auth keeps for the email and verifies it
     * to get an access token and user id. prepare then runs with the same HTTP client and token,
     * and use closes the client afterwards. The returned store is signed in with that token for
     * one hour and points at base.
     */
    private suspend fun signedInStore(prepare: suspend (HttpClient, String) -> String): Pair<AccountStateStore, String> =
        HttpClient(CIO).use { http ->
            val email = "artifact@example.com"
            // Posts a JSON body to an auth route and parses the reply as a JSON object; a reply
            // that is not an object makes jsonObject throw.
            suspend fun auth(path: String, body: String) = Json.parseToJsonElement(
                http.post("$base/auth/v1/$path") { contentType(ContentType.Application.Json); setBody(body) }.bodyAsText(),
            ).jsonObject
            auth("signup", """{"email":"$email","password":"artifact-pass-1"}""")
            val session = auth("verify", """{"type":"signup","email":"$email","token":"${standIns.auth.lastCode(email)}"}""")
            val jwt = session.getValue("access_token").jsonPrimitive.content
            // Stored in the field because the folder binding and the integrity test need it after
            // this returns.
            userId = session.getValue("user").jsonObject.getValue("id").jsonPrimitive.content
            val sessionId = prepare(http, jwt)
            val client = AccountStateStore(
                DesktopFlavor.load(setting = { p, _ -> base.takeIf { p == "engine.daemon.url" } }),
                MutableStateFlow(AuthState.SignedIn(jwt, userId, Clock.System.now() + 1.hours)),
            )
            // Kept in the field so stop disposes it.
            store = client
            client to sessionId
        }
}
