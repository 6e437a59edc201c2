/*
 * Moves a route to the top of the stack, keeping the other entries in order.
 */
package com.bravitro.engine.client.nav

public class MoveToEndOfList(
  private val route: Routes,
) : (List<Routes>) -> List<Routes> {
  override fun invoke(stack: List<Routes>): List<Routes> {
    val newStack = stack.toMutableList()
    // Only the last occurrence is removed before appending.
    val lastIndex = newStack.lastIndexOf(route)
    if (lastIndex >= 0) {
      newStack.removeAt(lastIndex)
    }
    // With no copy present, the route is simply appended: [A, B] plus C gives [A, B, C].
    newStack.add(route)
    return newStack
  }
}
