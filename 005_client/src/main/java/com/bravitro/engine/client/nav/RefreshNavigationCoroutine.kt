/*
 * Lets launch run the component's refreshNavigation, with its default arguments, as the coroutine
 * block.
 */
package com.bravitro.engine.client.nav

import kotlinx.coroutines.CoroutineScope

internal class RefreshNavigationCoroutine(
  private val component: EngineRootComponent,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    component.refreshNavigation()
  }
}
