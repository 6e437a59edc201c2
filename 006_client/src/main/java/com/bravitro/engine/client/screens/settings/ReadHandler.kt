/*
 * Implementing () -> Unit lets an instance serve directly as a callback wherever one is expected.
 */
package com.bravitro.engine.client.screens.settings

/**
 * Calls [ImportActions.onRead] on [receiver].
 */
internal class ReadHandler(
  private val receiver: ImportActions,
) : () -> Unit {
  override fun invoke() {
    receiver.onRead()
  }
}
