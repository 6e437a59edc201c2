/*
 * Writes each emitted language into the settings state's context field as its code.
 */
package com.bravitro.engine.client.screens.settings

import com.bravitro.engine.api.i18n.Language
import kotlinx.coroutines.flow.FlowCollector

internal class ContextUpdateCollector(
    private val settings: SettingsComponent,
) : FlowCollector<Language?> {
    override suspend fun emit(value: Language?) {
        // A null language stores an empty string, so this path never sets context to null.
        settings.updateState { it.copy(context = value?.code() ?: "") }
    }
}
