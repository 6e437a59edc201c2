/*
 * Replaces the whole stack with the given routes, ignoring the old one.
 */
package com.bravitro.engine.client.nav

public class ConstantRoutesListF(
  private val routes: Array<out Routes>,
) : (List<Routes>) -> List<Routes> {
  override fun invoke(stack: List<Routes>): List<Routes> = routes.toList()
}
