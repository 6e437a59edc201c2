/*
 * Mirrors each ready chat list to the platform surface through PlatformHooks, but only while the
 * account it belongs to is still the client's current account; other states publish nothing.
 */
package com.bravitro.engine.client.screens.chat

import com.bravitro.engine.api.session.SessionSummary
import com.bravitro.engine.client.platform.PlatformHooks
import com.bravitro.engine.client.platform.SurfaceChat
import com.bravitro.engine.client.strings.UiText
import kotlin.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class SessionsCollector(
    private val chats: ChatsComponent,
    private val scope: CoroutineScope,
) : FlowCollector<ChatListState> {
    override suspend fun emit(value: ChatListState) {
        // A null account id ends the emission without publishing.
        val publishingAccountId = chats.accountId ?: return
        if (value is ChatListState.ReadyState && chats.apiClient.currentAccountId() == publishingAccountId) {
            // Only the first 50 sessions are sent; null or blank titles use the localized new-chat
            // text, and an unparsable lastActivity gives a null timestamp instead of failing.
            val rows =
                value.chats.take(50).map { chat: SessionSummary ->
                    SurfaceChat(
                        sessionId = chat.sessionId,
                        title = chat.title?.takeIf { it.isNotBlank() } ?: chats.strings.resolve(UiText.NEW_CHAT),
                        lastActivityEpochMs = runCatching { Instant.parse(chat.lastActivity).toEpochMilliseconds() }.getOrNull(),
                    )
                }
            PlatformHooks.publishSurfaceChats(publishingAccountId, rows)
        }
    }
}
