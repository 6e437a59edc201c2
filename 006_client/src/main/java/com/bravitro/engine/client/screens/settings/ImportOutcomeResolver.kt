package com.bravitro.engine.client.screens.settings

import com.bravitro.engine.api.memory.ImportOutcome

/** the outcome of the last read, shown only while back on an empty PASTE step */
internal fun resolveOutcome(state: ImportUiState): ImportOutcome? {
  val read = state.read ?: return null
  val outcome = read.outcome ?: return null
  // Once cards exist or the step moves on, the outcome is hidden while read is kept.
  return if (state.step == ImportStep.PASTE && state.cards.isEmpty()) outcome else null
}
