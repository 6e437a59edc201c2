package com.bravitro.engine.client.nav

/**
 * Example: [Splash, UpgradeRequired, Home] becomes [Splash, UpgradeRequired]; with no
 * UpgradeRequired, [Splash, Home] becomes [Splash].
 */
public class TruncateAfterUpgradeRequired : (List<Routes>) -> List<Routes> {
  // Keeps the stack up to and including the last UpgradeRequired; falls back to the first route.
  override fun invoke(stack: List<Routes>): List<Routes> =
    stack.dropLastWhile { it !is Routes.UpgradeRequired }.takeIf { it.isNotEmpty() } ?: stack.take(1)
}
