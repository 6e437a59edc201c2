/*
 * Stores each emitted string as the settings state's title, through a copy in updateState.
 */
package com.bravitro.engine.client.screens.settings

import kotlinx.coroutines.flow.FlowCollector

internal class TitleUpdateCollector(
    private val settings: SettingsComponent,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        settings.updateState { it.copy(title = value) }
    }
}
