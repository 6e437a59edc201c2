/*
 * Runs ChatsHome in an ImageComposeScene against a StandIns daemon on a free local port, with one
 * chat created over HTTP for a signed-up account. All scene work goes through onUiThread, which
 * runs it on the Swing thread. click and awaitOpened poll by rendering frames until the row or the
 * new-chat control answers. onOpenChat records each opened id for the assertions.
 */
package com.bravitro.engine.client.screens.chat

import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.arkivanov.essenty.lifecycle.destroy
import com.arkivanov.essenty.lifecycle.resume
import com.bravitro.engine.client.UiTestTags
import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.desktop.DesktopFlavor
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.screens.StandInSession
import com.bravitro.engine.client.storage.DesktopPaths
import com.bravitro.engine.stubs.StandIns
import io.ktor.client.HttpClient
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import java.net.ServerSocket
import javax.swing.SwingUtilities
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** The home against the daemon stand-in: its chat list shows the account's chat, a picked chat is opened, a started one too. */
class ChatsHomeTest {
    @Test
    fun theHomeListsTheChatAndOpensAPickedOrNewChat() {
        // The chats' folders need the app's identity (the desktop main installs it); another test of this JVM may have installed its own first.
        runCatching { DesktopPaths.installIdentity("chatshome", "Chats Home") }
        val port = ServerSocket(0).use { it.localPort }
        val base = "http://127.0.0.1:$port"
        val stand = StandIns(base)
        val server = stand.start("127.0.0.1", port)
        val lifecycle = LifecycleRegistry()
        val opened = mutableListOf<String>()
        val signedIn = runBlocking { StandInSession.signUp(stand, "home@example.org") }
        // The chat is created straight through the daemon's sessions route; its session_id names
        // the row tag clicked below.
        val sessionId = runBlocking {
            HttpClient().use { http ->
                http.post("$base/v1/sessions") { bearerAuth(signedIn.jwt); contentType(ContentType.Application.Json); setBody("{}") }
                    .bodyAsText().let { Json.parseToJsonElement(it).jsonObject["session_id"]!!.jsonPrimitive.content }
            }
        }
        val spec = DesktopFlavor.load(setting = { p, _ -> base.takeIf { p == "engine.daemon.url" } })
        val store = AccountStateStore(spec, MutableStateFlow<AuthState>(signedIn))
        // The lifecycle is resumed and the scene built on the UI thread, the same thread that
        // later renders, clicks and closes it.
        val scene = onUiThread {
            lifecycle.resume()
            val ctx = DefaultComponentContext(lifecycle)
            ImageComposeScene(1200, 800) {
                ChatsHome(
                    ctx = ctx, store = store, onOpenChat = { id, _ -> opened += id },
                    onOpenSettings = {}, settingsPane = {}, allFilesPane = {}, onOpenAllFiles = {}, projectsContent = {},
                )
            }
        }
        try {
            click(scene, UiTestTags.chatsIndexRowKey(sessionId))
            awaitOpened(scene, opened, 1)
            assertEquals(listOf(sessionId), opened)
            click(scene, "engine.chats.index.new")
            awaitOpened(scene, opened, 2)
            // Two distinct ids show the started chat is a new one, not the listed chat opened
            // again.
            assertEquals(2, opened.distinct().size, "the started chat is opened")
        } finally {
            // Scene and lifecycle go first on the UI thread, then the store, then the server it
            // talks to.
            onUiThread { scene.close(); lifecycle.destroy() }
            store.dispose()
            server.stop()
        }
    }

    /** Renders frames until [count] chats were opened: the list's opened panel reaches the route in a frame's effect. */
    private fun awaitOpened(scene: ImageComposeScene, opened: List<String>, count: Int) {
        // Stops early once count ids are recorded; on timeout it returns quietly and the caller's
        // assertion reports the failure.
        val deadline = System.currentTimeMillis() + 15_000
        while (opened.size < count && System.currentTimeMillis() < deadline) {
            Thread.sleep(100)
            onUiThread { scene.render() }
        }
    }

    /** Clicks the node tagged [tag] once it shows. */
    private fun click(scene: ImageComposeScene, tag: String) {
        // Like awaitOpened, it gives up silently after 15 s.
        val deadline = System.currentTimeMillis() + 15_000
        var clicked = false
        while (!clicked && System.currentTimeMillis() < deadline) {
            Thread.sleep(100)
            clicked = onUiThread {
                scene.render()
                val node = scene.semanticsOwners.firstNotNullOfOrNull { it.unmergedRootSemanticsNode.find(tag) }
                // The OnClick handler answers a Boolean. Only a true answer ends the loop; a
                // missing node or action, or a false answer, tries again next round.
                node?.config?.getOrNull(SemanticsActions.OnClick)?.action?.invoke() == true
            }
        }
    }

    /**
     * Depth-first: the node itself, then each child's subtree in order, over the unmerged tree.
     */
    private fun SemanticsNode.find(tag: String): SemanticsNode? =
        if (config.getOrNull(SemanticsProperties.TestTag) == tag) this else children.firstNotNullOfOrNull { it.find(tag) }

    private fun <T> onUiThread(block: () -> T): T {
        var result: Result<T>? = null
        // invokeAndWait would wrap a thrown exception; holding it as a Result lets getOrThrow
        // rethrow the original on the calling thread.
        SwingUtilities.invokeAndWait { result = runCatching(block) }
        return result!!.getOrThrow()
    }
}
