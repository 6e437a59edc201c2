/*
 * Implementing () -> Unit lets an instance serve directly as a callback wherever one is expected.
 */
package com.bravitro.engine.client.screens.settings

/**
 * Calls [ImportActions.onSave] on [receiver].
 */
internal class SaveHandler(
  private val receiver: ImportActions,
) : () -> Unit {
  override fun invoke() {
    receiver.onSave()
  }
}
