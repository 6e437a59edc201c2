/*
 * A flow collector that pushes the Settings route through the root component on each emission, but
 * only if the flag reads true at that moment.
 */
package com.bravitro.engine.client.nav

import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

class SettingsNavCollector(
    private val root: EngineRootComponent,
    private val flag: State<Boolean>,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        if (flag.value) root.validateAndPush(Routes.Settings)
    }
}
