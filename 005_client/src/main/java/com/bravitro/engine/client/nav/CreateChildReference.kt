/*
 * Adapts the component's createChild to the two-argument factory that childStack calls for each
 * route and its child context.
 */
package com.bravitro.engine.client.nav

import com.arkivanov.decompose.ComponentContext

internal class CreateChildReference(
  private val component: EngineRootComponent,
) : (Routes, ComponentContext) -> EngineRootComponent.ChildScreen {
  override fun invoke(route: Routes, context: ComponentContext): EngineRootComponent.ChildScreen =
    component.createChild(route, context)
}
