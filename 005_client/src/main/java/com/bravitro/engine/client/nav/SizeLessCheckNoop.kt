package com.bravitro.engine.client.nav

/**
 * Completion callback; its result is discarded.
 */
public class SizeLessCheckNoop : (List<Routes>, List<Routes>) -> Unit {
  override fun invoke(newStack: List<Routes>, oldStack: List<Routes>) {
    // The outcome is computed but not reported.
    val isSuccess = newStack.size < oldStack.size
  }
}
