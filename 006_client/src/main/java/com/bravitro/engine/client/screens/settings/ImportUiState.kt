package com.bravitro.engine.client.screens.settings

import com.bravitro.engine.api.memory.MemoryImportResponse
import com.bravitro.engine.client.notice2.Alert

/**
 * The whole Import sheet's state.
 */
internal data class ImportUiState(
  val step: ImportStep = ImportStep.PASTE,
  val pasted: String = "",
  val cards: List<ImportedItem> = emptyList(),
  val decisions: Map<String, ImportMode> = emptyMap(),
  val taken: List<List<String>> = emptyList(),
  /** the last import response */
  val read: MemoryImportResponse? = null,
  val failure: Alert? = null,
  val savedMemories: Int = 0,
  val savedFields: Int = 0,
  val savedSkipped: Int = 0,
) {
  /** the first card with no decision yet */
  val firstUndecidedCard: ImportedItem?
    get() = cards.firstOrNull { it.id !in decisions }

  /** the cards decided as KEEP or ADD */
  val activeCards: List<ImportedItem>
    get() = cards.filter {
      // Cards with no entry in decisions give null here, so undecided cards are never active.
      val mode = decisions[it.id]
      mode == ImportMode.KEEP || mode == ImportMode.ADD
    }

  /** how many memory cards are still undecided; 0 unless the first undecided card is a memory card */
  val undecidedMemories: Int
    get() = if (firstUndecidedCard is ImportedItem.MemoryCard) {
      // Counts every undecided memory card, not only a leading run. With cards M1, F, M2 and only
      // F decided, this gives 2.
      cards.count { it is ImportedItem.MemoryCard && it.id !in decisions }
    } else {
      // Zero also when all cards are decided.
      0
    }
}
