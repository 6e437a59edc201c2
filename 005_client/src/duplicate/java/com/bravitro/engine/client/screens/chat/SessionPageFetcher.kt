/*
 * Suspending function object that reads the body of an already received HTTP response as a
 * SessionListResponse using Ktor's body(), then repackages its sessions and next offset as a
 * ChatPage.
 */
package com.bravitro.engine.client.screens.chat

import com.bravitro.engine.api.session.SessionListResponse
import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import kotlinx.coroutines.CoroutineScope

internal class SessionPageFetcher(
    private val savedResponse: HttpResponse,
) : suspend (CoroutineScope) -> ChatPage {
    override suspend fun invoke(scope: CoroutineScope): ChatPage {
        val response: SessionListResponse = savedResponse.body()
        return ChatPage(response.sessions, response.nextOffset)
    }
}
