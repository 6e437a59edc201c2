/*
 * A callback that asks the controller to refresh each time it is invoked.
 */
package com.bravitro.engine.client.screens

internal class RefreshReferenceFourth(private val controller: AllFilesController) : () -> Unit {
  override fun invoke() = controller.refresh()
}
