package com.bravitro.engine.client

import com.russhwolf.settings.Settings
import kotlinx.coroutines.CoroutineScope

// Reads every key currently held in the shared Settings store.
internal class SettingsKeysLoader : suspend (CoroutineScope) -> Set<String> {
    /**
     * The scope parameter is unused; a new Settings() is created per call, so keys reflect the
     * store at call time.
     */
    override suspend fun invoke(scope: CoroutineScope): Set<String> =
        Settings().keys
}
