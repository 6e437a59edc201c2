/*
 * Pushes a route only when it differs from the current top; the stack must be non-empty.
 */
package com.bravitro.engine.client.nav

public class AppendIfLastDiffers(
  private val route: Routes,
) : (List<Routes>) -> List<Routes> {
  override fun invoke(stack: List<Routes>): List<Routes> =
    if (stack.last() == route) stack else stack + route
}
