package com.bravitro.engine.client.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow

/**
 * Tracks the keys of the visible LazyColumn items, together with a [PanelMode] and an
 * enabled flag.
 */
class VisibleItemTracker {
  val listState = LazyListState()
  var mode by mutableStateOf(PanelMode.OFF)

  var isEnabled by mutableStateOf(false)

  var visibleKeys by mutableStateOf(emptySet<Any>())
    private set

  /** Key-to-index lookup. */
  val keyIndexMap = HashMap<String, Int>()

  /** Collects the visible item keys into [visibleKeys]; suspends until cancelled. */
  suspend fun observeVisibleKeys() {
    // snapshotFlow re-reads layoutInfo on each layout change and only emits when the key set
    // differs.
    snapshotFlow { listState.layoutInfo.visibleItemsInfo.mapTo(HashSet()) { it.key } }
      .collect { visibleKeys = it }
  }

  /** Turns [mode] off and sets [isEnabled]. */
  fun reset() {
    mode = PanelMode.OFF
    // Reset leaves the tracker enabled; only the initial false value disables it.
    isEnabled = true
  }

  /** The chat's feed panel closes: as [reset]. */
  fun close() = reset()
}

/** Sets the tracker's [VisibleItemTracker.mode]. */
fun VisibleItemTracker.setMode(value: PanelMode) {
  mode = value
}
