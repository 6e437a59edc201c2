/*
 * Reports whether voice input is available by passing the current session's AFK flag to
 * VoiceInputSettings; the coroutine scope it receives is never read.
 */
package com.bravitro.engine.client.screens.settings

import com.bravitro.engine.client.voice.VoiceInputSettings
import kotlinx.coroutines.CoroutineScope

internal class AccessCheckLambda(
    private val settings: SettingsComponent,
) : suspend CoroutineScope.() -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean =
        VoiceInputSettings.isAvailable(
            afkEnabled = settings.session().enableAfk(),
        )
}
