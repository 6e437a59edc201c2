package com.bravitro.engine.client.screens.chat

import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.arkivanov.essenty.lifecycle.destroy
import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.desktop.DesktopFlavor
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.storage.DesktopPaths
import com.bravitro.engine.client.strings.DefaultStrings
import com.bravitro.engine.stubs.StandIns
import io.ktor.client.HttpClient
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import java.net.ServerSocket
import java.nio.file.Files
import javax.swing.SwingUtilities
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
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** The Chats tab's list against the daemon stand-in: an account with two chats. */
class ChatsComponentTest {
    init {
        // The device key a delete is proven with is kept under a throw-away home, not the user's.
        System.setProperty("user.home", Files.createTempDirectory("chat-list-home").toString())
        runCatching { DesktopPaths.installIdentity("chatlist", "Chat List") }
    }

    private val port = ServerSocket(0).use { it.localPort }
    private val base = "http://127.0.0.1:$port"
    private val stand = StandIns(base)
    private val server = stand.start("127.0.0.1", port)
    private val http = HttpClient()
    private val lifecycle = LifecycleRegistry()
    private lateinit var store: AccountStateStore

    @AfterTest
    fun close() {
        SwingUtilities.invokeAndWait { lifecycle.destroy() }
        store.dispose()
        http.close()
        server.stop()
    }

    /** Signs an account up, opens [count] chats for it; the list component over them. */
    private suspend fun chatList(count: Int = 2): ChatsComponent {
        val email = "list@example.org"
        http.post("$base/auth/v1/signup") { contentType(ContentType.Application.Json); setBody("""{"email":"$email","password":"pw123456"}""") }
        val verified = http.post("$base/auth/v1/verify") {
            contentType(ContentType.Application.Json)
            setBody("""{"type":"signup","email":"$email","token":"${stand.auth.lastCode(email)}"}""")
        }.bodyAsText().let { Json.parseToJsonElement(it).jsonObject }
        val jwt = verified["access_token"]!!.jsonPrimitive.content
        val userId = (verified["user"] as JsonObject)["id"]!!.jsonPrimitive.content
        repeat(count) { http.post("$base/v1/sessions") { bearerAuth(jwt); contentType(ContentType.Application.Json); setBody("{}") } }
        val spec = DesktopFlavor.load(setting = { p, _ -> base.takeIf { p == "engine.daemon.url" } })
        store = AccountStateStore(spec, MutableStateFlow<AuthState>(AuthState.SignedIn(jwt, userId, Clock.System.now() + 1.hours)))
        // Built on the UI thread, where its panels navigate.
        var list: ChatsComponent? = null
        SwingUtilities.invokeAndWait { list = ChatsComponent(DefaultComponentContext(lifecycle), store, onSignedOut = {}, strings = DefaultStrings) }
        return list!!
    }

    /**
     * The rows once [test] holds on a list that is not refreshing. The UI thread's queue is run through before they are
     * taken, so a reload that the last change starts (on the UI thread, right after the state it set) is waited out too.
     */
    private suspend fun ChatsComponent.rowsWhere(test: (ChatListState.ReadyState) -> Boolean) =
        withTimeout(10_000) {
            var ready: ChatListState.ReadyState
            do {
                ready = chatsStateView.first { it is ChatListState.ReadyState && !it.isRefreshing && test(it) } as ChatListState.ReadyState
                SwingUtilities.invokeAndWait {}
            } while (chatsStateView.value != ready)
            ready
        }.chats

    @Test
    fun theListLoadsAndAChatIsRenamed() = runBlocking {
        val list = chatList()
        val chat = list.rowsWhere { it.chats.size == 2 }.first()
        list.renameChat(chat, "Trip plans")
        assertEquals("Trip plans", list.rowsWhere { r -> r.chats.any { it.title != null } }.single { it.sessionId == chat.sessionId }.title)
    }

    @Test
    fun memoryIsSwitchedOffForOneChat() = runBlocking {
        val list = chatList()
        val chat = list.rowsWhere { it.chats.size == 2 }.first()
        list.setChatMemoryOff(chat, true)
        assertEquals(listOf(chat.sessionId), list.rowsWhere { r -> r.chats.any { it.memoryOff } }.filter { it.memoryOff }.map { it.sessionId })
    }

    @Test
    fun aChatIsDeletedAndDeletingItAgainKeepsTheListWithTheError() = runBlocking {
        val list = chatList()
        val (chat, other) = list.rowsWhere { it.chats.size == 2 }
        // A send of the chat still saved (never taken by the daemon) goes with the chat.
        val key = "hand_off_send.test"
        store.sendQueue.forChat(chat.sessionId, key, com.bravitro.engine.client.screens.DraftStore(com.bravitro.engine.client.SettingsStore("engine", store.settingsRoot), key)).send("{}") {}
        list.deleteChat(chat)
        assertEquals(listOf(other.sessionId), list.rowsWhere { it.chats.size == 1 }.map { it.sessionId })
        assertEquals(null, store.sendQueue.saved(chat.sessionId))
        // The daemon no longer knows the chat: the row of the other stays and the failure shows above it.
        list.deleteChat(chat)
        assertEquals(listOf(other.sessionId), list.rowsWhere { it.refreshError != null }.map { it.sessionId })
    }

    @Test
    fun aListShowingAnErrorListsAgainWhenItIsOpened() = runBlocking {
        val list = chatList()
        val (chat, other) = list.rowsWhere { it.chats.size == 2 }
        list.deleteChat(chat)
        list.rowsWhere { it.chats.size == 1 }
        list.deleteChat(chat)
        list.rowsWhere { it.refreshError != null }
        SwingUtilities.invokeAndWait { list.onListOpened() }
        assertEquals(listOf(other.sessionId), list.rowsWhere { it.refreshError == null && !it.isRefreshing }.map { it.sessionId })
    }

    @Test
    fun theNextPageIsAppendedOnce() = runBlocking {
        val list = chatList(count = 31)
        assertEquals(30, list.rowsWhere { it.nextOffset == 30 }.size)
        list.loadMore()
        assertEquals(31, list.rowsWhere { it.nextOffset == null && !it.loadingMore }.map { it.sessionId }.distinct().size)
    }
}
