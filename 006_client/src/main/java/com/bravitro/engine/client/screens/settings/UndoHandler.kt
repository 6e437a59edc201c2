/*
 * Implementing () -> Unit lets an instance serve directly as a callback wherever one is expected.
 */
package com.bravitro.engine.client.screens.settings

/**
 * Calls [ImportActions.onUndo] on [receiver].
 */
internal class UndoHandler(
  private val receiver: ImportActions,
) : () -> Unit {
  override fun invoke() {
    receiver.onUndo()
  }
}
