package com.bravitro.engine.client

import androidx.compose.runtime.Composable
import com.arkivanov.decompose.ComponentContext
import com.bravitro.engine.api.client.ClientFlavorSpec
import com.bravitro.engine.api.client.SlotId
import com.bravitro.engine.client.endpoint.EndpointValidator
import com.bravitro.engine.client.nav.AppEntries
import com.bravitro.engine.client.platform.io
import com.bravitro.engine.client.strings.StringResolver
import kotlinx.coroutines.withContext

/** The start's one-off work before the first frame. */
internal object SpecBootstrap {
    /**
     * Loads the string key tables and drops a stored production-server debug setting, off the UI
     * thread; the spec then starts as it is.
     */
    @Suppress("UNUSED_PARAMETER")
    suspend fun loadResolved(
        spec: ClientFlavorSpec,
        slotOverrides: Map<SlotId, @Composable (ComponentContext, EngineState) -> Unit>,
    ): ClientFlavorSpec = withContext(io) {
        StringResolver.loadKeys()
        EndpointValidator.clearProductionDebugFlag()
        // The share inbox is the flavor's.
        AppEntries.sharedText = spec.id
        spec
    }
}
