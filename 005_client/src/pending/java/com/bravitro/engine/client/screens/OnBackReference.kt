package com.bravitro.engine.client.screens

/**
 * Function object bound to one controller, so back handling can be passed as a plain () -> Unit.
 */
internal class OnBackReference(private val controller: AllFilesController) : () -> Unit {
  override fun invoke() = controller.onBack()
}
