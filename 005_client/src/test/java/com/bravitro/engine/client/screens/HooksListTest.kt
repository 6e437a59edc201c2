package com.bravitro.engine.client.screens

import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.desktop.DesktopFlavor
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.screens.state.LoadState
import com.bravitro.engine.client.strings.resolver
import com.bravitro.engine.stubs.StandIns
import java.net.ServerSocket
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

/** The hooks (policies) list against the daemon stand-in. */
class HooksListTest {
    private val port = ServerSocket(0).use { it.localPort }
    private val base = "http://127.0.0.1:$port"
    private val stand = StandIns(base)
    private val server = stand.start("127.0.0.1", port)
    private val spec = DesktopFlavor.load(setting = { p, _ -> base.takeIf { p == "engine.daemon.url" } })
    private val stores = mutableListOf<AccountStateStore>()

    @AfterTest
    fun close() {
        stores.forEach { it.dispose() }
        server.stop()
    }

    private fun hooks(session: AuthState.SignedIn, onDone: () -> Unit = {}): DetailsComponent {
        val auth = MutableStateFlow<AuthState>(session)
        // Asked for a fresh token, the auth owner finds the session gone.
        val store = AccountStateStore(spec, auth, callback = { auth.value = AuthState.Anonymous }).also { stores += it }
        return DetailsComponent(DefaultComponentContext(LifecycleRegistry()), store, onDone, errorHandler = resolver(emptyMap(), Language.ENGLISH))
    }

    @Test
    fun theListLoadsAndAnEndedSessionLeavesTheScreen() = runBlocking {
        // A signed-in account with no policies configured: the load ends on Empty, not on an error.
        val session = StandInSession.signUp(stand, "hooks@example.org")
        val loaded = withTimeout(10_000) { hooks(session).state.first { it !is LoadState.Loading } }
        assertEquals(LoadState.Empty, loaded)

        // A token the daemon does not know: the screen is left, no error is shown.
        val left = CompletableDeferred<Unit>()
        val component = hooks(session.copy(jwt = "not-a-token")) { left.complete(Unit) }
        withTimeout(10_000) { left.await() }
        assertTrue(component.state.value is LoadState.Loading)
    }
}
