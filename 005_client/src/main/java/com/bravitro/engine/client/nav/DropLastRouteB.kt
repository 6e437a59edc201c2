package com.bravitro.engine.client.nav

/**
 * Example: [A, B] becomes [A]; [A] stays [A].
 */
public object DropLastRouteB : (List<Routes>) -> List<Routes> {
  // The last route is only dropped while more than one remains.
  override fun invoke(stack: List<Routes>): List<Routes> =
    stack.takeIf { it.size > 1 }?.dropLast(1) ?: stack
}
