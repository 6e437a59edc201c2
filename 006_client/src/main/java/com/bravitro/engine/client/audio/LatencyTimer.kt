/*
 * Times one stage at a time from a monotonic mark. start, restart and stop all change the same
 * label and mark pair, and only stop writes to the store, so calling start again without stop
 * drops the earlier stage.
 */
package com.bravitro.engine.client.audio

import kotlin.time.TimeMark
import kotlin.time.TimeSource

/**
 * Times one labelled stage at a time and reports its duration in milliseconds
 * to [ClientConfigStore] when stopped.
 */
class LatencyTimer(private val store: ClientConfigStore) {
  private var label: String? = null
  private var mark: TimeMark? = null

  /** Start timing [label]; replaces any running one without recording it. */
  fun start(label: String) {
    this.label = label
    mark = TimeSource.Monotonic.markNow()
  }

  /** Stop and record the running timing first, then start timing [label]. */
  fun restart(label: String) {
    stop()
    start(label)
  }

  /** Stop the running timing and record its duration. */
  fun stop() {
    val open = label ?: return
    // The mark is set together with the label, so the 0 fallback is reached only if the two ever
    // drift apart.
    val elapsedMs = mark?.elapsedNow()?.inWholeMilliseconds ?: 0L
    // Both are cleared before recording, so a second stop returns early and does not record the
    // same stage twice.
    label = null
    mark = null
    store.record(open, elapsedMs)
  }
}
