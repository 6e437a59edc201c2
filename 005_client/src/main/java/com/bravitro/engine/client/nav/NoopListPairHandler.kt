package com.bravitro.engine.client.nav

/**
 * Completion callback that ignores both stacks.
 */
public class NoopListPairHandler : (List<Routes>, List<Routes>) -> Unit {
  override fun invoke(newStack: List<Routes>, oldStack: List<Routes>) {
    // Nothing to do on completion.
  }
}
