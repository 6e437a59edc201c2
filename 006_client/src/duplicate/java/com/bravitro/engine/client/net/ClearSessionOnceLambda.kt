package com.bravitro.engine.client.net

import kotlinx.coroutines.CoroutineScope

/**
 * The given scope is ignored; only the captured token's session is reset.
 */
private class ClearSessionOnceLambda(private val client: AccountStateStore, private val token: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        client.resetSession(token)
    }
}
