package com.bravitro.engine.client.render.assist

import com.bravitro.engine.api.client.SlotContent
import com.bravitro.engine.client.EngineState
import com.bravitro.engine.client.ErrorCategory
import com.bravitro.engine.client.ScreenIds
import com.bravitro.engine.client.SlotIds

/**
 * Resolve logical [route] and [sessionId] to a fixed [EngineState] for rendering.
 */
object ScreenResolver {
    fun resolveRoute(
        route: String,
        sessionId: String,
    ): EngineState {
        // Each state is listed under two names, a screen class name and a dotted route, and both
        // map to the same state.
        return when (route) {
            "engine.home", "HomeScreen" ->
                buildScreen(sessionId)
            "OfflineStaleScreen",
            "engine.offline.stale",
            ->
                EngineState.Offline(
                    lastGood = buildScreen(sessionId),
                )
            "OfflineScreen",
            "engine.offline",
            ->
                EngineState.Offline(lastGood = null)
            "ErrorScreen",
            "engine.error",
            ->
                EngineState.Error(
                    kind = ErrorCategory.Auth,
                    message = "Fixture: simulated auth failure",
                )
            "LoadingScreen",
            "engine.loading",
            ->
                EngineState.Loading
            "UpgradeRequiredScreen",
            "engine.upgrade_required",
            ->
                EngineState.UpgradeRequired(
                    minVersion = "1.0.0",
                )
            // Any other route falls back to the home screen.
            else ->
                buildScreen(sessionId)
        }
    }

    /**
     * Every slot id is present, each holding SlotContent.Empty, so screens that look up a slot
     * never miss a key; feature flags and theme tokens start empty.
     */
    private fun buildScreen(sessionId: String): EngineState.Ready =
        EngineState.Ready(
            specId = sessionId,
            activeScreen = ScreenIds.home,
            slotContents = SlotIds.allSlots.associateWith { SlotContent.Empty },
            featureFlags = emptyMap(),
            themeTokens = emptyMap(),
        )
}
