/*
 * Runs one automatic re-list attempt. It first waits through ConnectivityProbe, then checks
 * account, connectivity, held gating, lifecycle and panel state in turn. Any failed check returns
 * quietly. If all pass, it logs the attempt and asks the owner to apply gating with a load
 * afterward.
 */
package com.bravitro.engine.client.screens.chats

import com.arkivanov.essenty.lifecycle.Lifecycle
import com.bravitro.engine.client.platform.ConnectivityProbe
import kotlinx.coroutines.CoroutineScope

/**
 * Waits for a network change or the timer, then lists the chats again
 * when the screen still needs it.
 */
internal class RefreshChatsLambda(
    private val delayMillis: Long,
    private val owner: ChatScreenComponent,
) {
    suspend fun runRefresh(scope: CoroutineScope) {
        // True means a network change ended the wait, false the timer; the value only labels the
        // log line.
        val byNetwork = ConnectivityProbe.probe(delayMillis)
        // Only while online on this folder's account with no gating decision held back.
        if (owner.networkClient.accountId != owner.folderId ||
            !owner.networkClient.isConnected ||
            owner.deviceGated != null
        ) {
            return
        }
        // Nothing to do while the screen is below STARTED.
        if (owner.lifecycle.state < Lifecycle.State.STARTED) return
        // Only after a failed load, or when a loaded list has a chat being created.
        val loaded = owner.stateFlow.value
        // Example: Failed passes; ChatStateLoaded with creating null returns; any other state
        // returns because the safe cast yields null.
        if (loaded !is ChatPanelState.Failed && (loaded as? ChatPanelState.ChatStateLoaded)?.creating == null) return
        owner.logger.i {
            "listing chats again by itself: attempt=${owner.retryCount} trigger=${if (byNetwork) "network" else "timer"}"
        }
        // Only Failed or a loaded list with a creation in progress reach here, so gate is true for
        // Failed and false for a loaded list.
        owner.applyGating(gate = loaded !is ChatPanelState.ChatStateLoaded, loadAfter = true)
    }
}
