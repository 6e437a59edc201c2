package com.bravitro.engine.client

import com.bravitro.engine.client.auth.AuthManager
import kotlinx.coroutines.CoroutineScope

// Hands the navigation's auth manager to the optional callback when both are present.
internal class SessionCallbackRunner(private val navigation: EngineNavigation?, private val callback: ((AuthManager) -> Unit)?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Does nothing if the navigation, its auth manager or the callback is null.
        navigation?.auth?.let { callback?.invoke(it) }
    }
}
