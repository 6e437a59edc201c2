/*
 * Runs as a produceState producer: the setup steps run in order on the IO dispatcher, and the
 * state is set to the spec only after the last one returns; if any step throws, the value is never
 * set.
 */
package com.bravitro.engine.client

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProduceStateScope
import com.arkivanov.decompose.ComponentContext
import com.bravitro.engine.api.client.ClientFlavorSpec
import com.bravitro.engine.api.client.SlotId
import com.bravitro.engine.client.auth.AuthClientRegistry
import com.bravitro.engine.client.auth.EmptyTokenHolder
import com.bravitro.engine.client.billing.requireSpec
import com.bravitro.engine.client.files.DaemonEndpoint
import com.bravitro.engine.client.files.configureLogging
import com.bravitro.engine.client.nav.AppEntries
import com.bravitro.engine.client.platform.LocalModelState
import com.bravitro.engine.client.platform.PlatformHooks
import com.bravitro.engine.client.storage.savePreference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Initialises the engine for the given flavor on Dispatchers.IO and publishes the spec as state.
internal class FlavorStateProducer(private val spec: ClientFlavorSpec, private val slots: Map<SlotId, @Composable (ComponentContext, EngineState) -> Unit>) : suspend (ProduceStateScope<ClientFlavorSpec?>) -> Unit {
    override suspend fun invoke(scope: ProduceStateScope<ClientFlavorSpec?>) {
        // Blocking setup stays on the IO dispatcher, and the assignment happens back in the
        // producer's context once the block returns.
        scope.value = withContext(Dispatchers.IO) {
            Engine.prewarm()
            DaemonEndpoint.clearDebugSetting()
            configureLogging()
            savePreference(spec.id, spec.displayName)
            LocalModelState.setModel(spec.localModel)
            AppEntries.sharedText = EmptyTokenHolder.nothing() ?: spec.id
            PlatformHooks.clear()
            // Auth is set up only for Supabase flavors whose slots lack a contentBody entry, and
            // the auth client is obtained or created before requireSpec runs.
            if (spec.hasSupabase && SlotIds.contentBody !in slots) {
                val (projectUrl, key) = spec.supabaseProject()
                AuthClientRegistry.getOrCreate(projectUrl, key.value, spec.id)
                requireSpec(spec)
            }
            // The same spec instance that was passed in becomes the state value.
            spec
        }
    }
}
