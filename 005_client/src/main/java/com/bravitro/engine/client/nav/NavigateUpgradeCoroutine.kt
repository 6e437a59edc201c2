/*
 * Coroutine block that replaces the entire navigation stack with a single UpgradeRequired route
 * carrying a null reason.
 */
package com.bravitro.engine.client.nav

import com.arkivanov.decompose.router.stack.replaceAll
import kotlinx.coroutines.CoroutineScope

internal class NavigateUpgradeCoroutine(
  private val component: EngineRootComponent,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    component.navigation.replaceAll(Routes.UpgradeRequired(null))
  }
}
