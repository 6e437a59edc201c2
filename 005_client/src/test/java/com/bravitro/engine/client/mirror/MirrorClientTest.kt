/*
 * Drives MirrorClient end to end against a local daemon from StandIns on a free port, with a real
 * sign-in through its auth endpoints. The init blocks set a temporary user home, sign in, and
 * build an AccountStateStore aimed at that daemon. They then accept the AI-use permission,
 * register a ChatSession in the user's account and bind the temp folder to project prj-1 before
 * MirrorClient is made. Each test seeds, syncs, reflows or fills the mirror, then checks
 * session.files on the server side and the bytes on disk.
 */
package com.bravitro.engine.client.mirror

import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.desktop.DesktopFlavor
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.storage.DesktopPaths
import com.bravitro.engine.client.storage.ProjectFolderBinding
import com.bravitro.engine.client.strings.resolver
import com.bravitro.engine.stubs.ChatSession
import com.bravitro.engine.stubs.StandIns
import com.russhwolf.settings.PropertiesSettings
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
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
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.time.Clock
import kotlin.time.Duration.Companion.hours
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** The project mirror against the stand-in daemon: a linked folder seeded, edits going up and coming down. */
class MirrorClientTest {
    init {
        // Anything that derives paths from user.home during these tests points into a temporary
        // directory.
        System.setProperty("user.home", Files.createTempDirectory("mirror-home").toString())
        // Any failure of installIdentity is swallowed, so construction goes on to start the server
        // either way.
        runCatching { DesktopPaths.installIdentity("mirrortest", "Mirror Test") }
    }

    private val standIns = StandIns("http://127.0.0.1")
    /**
     * Port 0 lets the system choose a free port; the next field reads the real port back from the
     * resolved connector.
     */
    private val server = standIns.start("127.0.0.1", 0)
    private val base = "http://127.0.0.1:" + runBlocking { server.engine.resolvedConnectors().first().port }
    /**
     * Canonical, so the path handed to the session, the binding and each MirrorClient call has no
     * symlinks or relative parts.
     */
    private val folder: File = Files.createTempDirectory("mirror-project").toFile().canonicalFile
    private val store: AccountStateStore
    private val session = ChatSession("ses-1", "prj-1", null, folder.path)
    private val mirror: MirrorClient

    init {
        // The sign-in must finish before the store exists, because the store's auth flow starts
        // from this SignedIn state.
        val signedIn = runBlocking { signIn() }
        // The setting lambda answers only engine.daemon.url, with the local daemon's base URL;
        // every other setting is null.
        store = AccountStateStore(DesktopFlavor.load(setting = { p, _ -> base.takeIf { p == "engine.daemon.url" } }), MutableStateFlow(signedIn))
        // Accepting up front means no call through this store blocks waiting on the permission
        // prompt.
        store.authManager.accept()
        // The daemon knows the session only once it is put in the signed-in user's account. Tests
        // then read session.files directly to see what the server holds.
        standIns.accounts.of(signedIn.userId).sessions[session.id] = session
        // The folder the user picked is linked to the project.
        val binding = ProjectFolderBinding(PropertiesSettings(Properties()), signedIn.userId) { store.currentAccountId() }
        binding.bindFolder("prj-1", folder.path)
        mirror = MirrorClient(store, binding, "prj-1", resolver(emptyMap(), Language.ENGLISH))
        // Two ordinary files plus a secret and a dependency file; the seed test expects only the
        // first two to go up.
        write("notes.md", "first notes")
        write("todo.txt", "- ship it")
        write(".env", "API_KEY=local-only")
        write("node_modules/lib/index.js", "module.exports = 1")
    }

    @AfterTest
    fun stop() {
        // Each test instance starts its own daemon and store, so each is shut down here.
        store.dispose()
        server.stop()
    }

    @Test
    fun `a linked folder seeds the mirror without its ignored and secret files`() = runBlocking {
        val report = mirror.seedMirror(session.id, folder.path)
        assertEquals(2, report.uploaded)
        assertEquals(setOf("notes.md", "todo.txt"), session.files.keys)
        assertEquals("READY", session.mirrorState)
    }

    @Test
    fun `a folder never put on the mirror has nothing to bring back`() = runBlocking {
        // Without a prior seed, reflowArtifacts returns null rather than a count of 0.
        assertEquals(null, mirror.reflowArtifacts(session.id, folder.path))
    }

    @Test
    fun `a change on disk is uploaded`() = runBlocking {
        mirror.seedMirror(session.id, folder.path)
        write("notes.md", "edited here")
        // The three trailing arguments are passed as no-ops and null; only the upload is checked.
        mirror.syncMirror(session.id, folder.path, {}, {}, null)
        assertEquals("edited here", session.files.getValue("notes.md").decodeToString())
        // The mirror's own baseline, kept in the folder, is not sent.
        assertEquals(setOf("notes.md", "todo.txt"), session.files.keys)
    }

    @Test
    fun `a change on the server comes down, and one that meets a local edit is reported`() = runBlocking {
        mirror.seedMirror(session.id, folder.path)
        session.files["notes.md"] = "edited on the server".encodeToByteArray()
        // Only notes.md differs from what the seed saved, so exactly one file comes down and is
        // written to disk.
        assertEquals(1, mirror.reflowArtifacts(session.id, folder.path))
        assertEquals("edited on the server", folder.resolve("notes.md").readText())

        // Both sides changed the same file: nothing is overwritten, the conflict is named.
        session.files["todo.txt"] = "- server list".encodeToByteArray()
        write("todo.txt", "- local list")
        val conflict = assertFailsWith<IllegalStateException> { mirror.reflowArtifacts(session.id, folder.path) }
        assertContains(conflict.message.orEmpty(), "todo.txt")
        assertEquals("- local list", folder.resolve("todo.txt").readText())
    }

    @Test
    fun `a whole tree fills the mirror file by file`() = runBlocking {
        val tree = listOf(MirrorFile("a.md", "one".encodeToByteArray()), MirrorFile("b/c.md", "two".encodeToByteArray()))
        // fillWorkspace reports the written files in the order given, nested path included.
        assertEquals(listOf("a.md", "b/c.md"), mirror.fillWorkspace(session.id, tree).files.map { it.path })
        assertEquals("two", session.files.getValue("b/c.md").decodeToString())
        // An empty tree is accepted and gives an empty file list.
        assertEquals(emptyList(), mirror.fillWorkspace(session.id, emptyList()).files)
    }

    private fun write(path: String, text: String) =
        folder.resolve(path).apply { parentFile.mkdirs() }.writeText(text)

    /**
     * Signs up, verifies with the code the daemon holds for the address, and then builds SignedIn
     * from the returned access token and user id, expiring one hour ahead.
     */
    private suspend fun signIn(): AuthState.SignedIn = HttpClient(CIO).use { http ->
        val email = "mirror@example.com"
        suspend fun auth(path: String, body: String) = Json.parseToJsonElement(
            http.post("$base/auth/v1/$path") { contentType(ContentType.Application.Json); setBody(body) }.bodyAsText(),
        ).jsonObject
        auth("signup", """{"email":"$email","password":"mirror-pass-1"}""")
        // The verification code is read from standIns.auth.lastCode for this email.
        val session = auth("verify", """{"type":"signup","email":"$email","token":"${standIns.auth.lastCode(email)}"}""")
        val userId = session.getValue("user").jsonObject.getValue("id").jsonPrimitive.content
        AuthState.SignedIn(session.getValue("access_token").jsonPrimitive.content, userId, Clock.System.now() + 1.hours)
    }
}
