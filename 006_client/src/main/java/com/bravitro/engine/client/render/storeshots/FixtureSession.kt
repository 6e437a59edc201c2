package com.bravitro.engine.client.render.storeshots

import com.bravitro.engine.api.client.ClientFlavorSpec
import com.bravitro.engine.api.client.DaemonBinding
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.screens.ChatViewModel
import com.bravitro.engine.client.screens.SessionDetailUiState
import com.bravitro.engine.client.strings.StringResolver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.StateFlow

/**
 * The session screen's side of a fixture step: a [viewModel] that never reaches a daemon (its scope
 * is cancelled, so the screen's connect and every action it starts launch nothing) and the [command]
 * the composer would send. [flush] writes the replayed [state] into the view model (first when it is made).
 */
internal class FixtureSession(
    sessionId: String,
    private val state: StateFlow<SessionDetailUiState>,
    strings: StringResolver,
    val command: String,
) {
    val viewModel: ChatViewModel = ChatViewModel(
        // The reserved ".invalid" top-level domain never resolves, as in the screen renderer.
        AccountStateStore(ClientFlavorSpec(id = "fixture", displayName = "Fixture", daemonBinding = DaemonBinding("https://fixture.invalid"))),
        sessionId,
        CoroutineScope(Job().apply { cancel() }),
        strings,
    )

    // The screen shows the replayed state from its first frame on; callers that act on it flush again.
    init {
        flush()
    }

    fun flush() {
        viewModel.uiState().value = state.value
    }
}
