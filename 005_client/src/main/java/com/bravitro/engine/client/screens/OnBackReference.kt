package com.bravitro.engine.client.screens

/**
 * Function object bound to one controller, so back handling can be passed as a plain () -> Unit.
 * Forwards the call to the receiver at invoke time, so the receiver must outlive this callback.
 */
internal class OnBackReference private constructor(private val onBack: () -> Unit) : () -> Unit {
  constructor(controller: AllFilesController) : this(controller::clearSelection)

  /** Wraps ProjectController.onBack as a plain () -> Unit callback object. */
  constructor(controller: ProjectController) : this(controller::onBack)

  /** Bound reference to the skill screen's onBack. */
  constructor(receiver: SkillScreenModel) : this(receiver::onBack)

  constructor(receiver: ArtifactDetailHost) : this(receiver::onBack)

  override fun invoke() = onBack()
}
