/*
 * One-shot suspend step that reads a state flag at the moment it runs and, only if the flag is
 * true, moves onboarding on and resets the tour request.
 */
package com.bravitro.engine.client.nav

import androidx.compose.runtime.State
import com.bravitro.engine.client.screens.onboarding.OnboardingComponent
import kotlinx.coroutines.CoroutineScope

/**
 * When [flag] is set, advances the [onboarding] past the welcome stage and clears the
 * [navigator]'s tour flag.
 */
internal class ForwardWhenEnabledLambda(
    private val onboarding: OnboardingComponent,
    private val navigator: EngineRootComponent,
    private val flag: State<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    suspend fun runSuspend(scope: CoroutineScope) {
        // A false flag makes the call a no-op, and this step never retries later.
        if (readFlagValue(flag)) {
            onboarding.advanceFromWelcome()
            navigator.clearTourAsked()
        }
    }

    override suspend fun invoke(p1: CoroutineScope) = runSuspend(p1)
}

/** The flag's value at the moment it is read. */
private fun readFlagValue(flag: State<Boolean>): Boolean = flag.value
