/*
 * Wraps an optional callback, so invoking it runs the callback or does nothing when it is null.
 */
package com.bravitro.engine.client.screens

internal class CallbackLaunchLambda(
  private val callback: (() -> Unit)?,
) {
  operator fun invoke() {
    callback?.invoke()
  }
}
