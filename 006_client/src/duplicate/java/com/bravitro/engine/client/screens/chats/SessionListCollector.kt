/*
 * Turns each chat panel state into a platform session list update. A state passes only when it is
 * loaded, the owner has a folder id, and the network client's account id equals that folder id.
 * The chats are then mapped to SessionItems keyed by that folder.
 */
package com.bravitro.engine.client.screens.chats

import com.bravitro.engine.client.platform.PlatformSession
import com.bravitro.engine.client.platform.SessionItem
import com.bravitro.engine.client.strings.UiString
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlin.time.Instant

/**
 * Hands the loaded chats to the platform's session list while the
 * folder belongs to the current account.
 */
internal class SessionListCollector(
    private val owner: ChatScreenComponent,
    private val scope: CoroutineScope,
) : FlowCollector<ChatPanelState> {
    override suspend fun emit(value: ChatPanelState) {
        val state = value
        val fid = owner.folderId
        // Loading or failed states, a null folder id, or a different account leave the platform
        // list untouched, since nothing here clears it.
        if (state is ChatPanelState.ChatStateLoaded && fid != null && owner.networkClient.accountId == fid) {
            // A null or blank title falls back to the localized new-chat string. A lastActivity
            // that Instant.parse rejects gives a null creation time instead of aborting the emit.
            PlatformSession.setSessions(
                fid,
                // Only the first 50 chats are handed on.
                state.chats.take(50).map { c ->
                    SessionItem(
                        sessionId = c.sessionId,
                        title = c.title?.takeIf { it.isNotBlank() } ?: owner.settings.localize(UiString.NEW_CHAT),
                        createdAtMillis = runCatching { Instant.parse(c.lastActivity).toEpochMilliseconds() }.getOrNull(),
                    )
                },
            )
        }
    }
}
