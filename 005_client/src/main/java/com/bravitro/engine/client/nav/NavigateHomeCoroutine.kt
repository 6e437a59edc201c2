/*
 * Coroutine block that replaces the entire navigation stack with a single Home route, dropping all
 * back history.
 */
package com.bravitro.engine.client.nav

import com.arkivanov.decompose.router.stack.replaceAll
import kotlinx.coroutines.CoroutineScope

internal class NavigateHomeCoroutine(
  private val component: EngineRootComponent,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    component.navigation.replaceAll(Routes.Home)
  }
}
