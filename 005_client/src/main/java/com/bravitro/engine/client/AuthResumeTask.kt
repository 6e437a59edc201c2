package com.bravitro.engine.client

import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.platform.isEnabled
import kotlinx.coroutines.CoroutineScope

/**
 * Resumes the session of [userId]; the flag only holds when the platform check agrees.
 */
internal class AuthResumeTask(
    private val accountStore: AccountStateStore,
    private val userId: String,
    private val preferLocalTime: Boolean,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Local time is requested only when preferLocalTime is set and the platform reports a
        // 24-hour format. Otherwise false is passed.
        accountStore.resumeSession(userId, preferLocalTime && isEnabled())
    }
}
