/*
 * Deserializes the held HTTP response body as a SessionListResponse through Ktor's body() and
 * repackages its sessions and next offset into a ChatPage for the chat list.
 */
package com.bravitro.engine.client.screens.chats

import com.bravitro.engine.api.session.SessionListResponse
import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import kotlinx.coroutines.CoroutineScope

/**
 * Reads a page of sessions from the HTTP response.
 */
internal class FetchSessionsPage(
    private val spilledResponse: HttpResponse,
) {
    suspend fun runFetch(scope: CoroutineScope): ChatPage = spilledResponse.body<SessionListResponse>().let { response ->
        ChatPage(response.sessions, response.nextOffset)
    }
}
