package com.bravitro.engine.client.screens

import kotlinx.coroutines.CoroutineScope

// Loads the screen's ready state through the component.
internal class ScreenLoadLambda(
    private val component: DefaultAllFilesComponent,
) : suspend (CoroutineScope) -> ScreenState.Ready {
    /**
     * The scope is not used; the whole load runs inside component.loadChats.
     */
    override suspend operator fun invoke(scope: CoroutineScope): ScreenState.Ready = component.loadChats()
}
