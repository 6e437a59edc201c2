package com.bravitro.engine.client.screens

import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.lifecycle.Lifecycle
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.arkivanov.essenty.lifecycle.create
import com.arkivanov.essenty.lifecycle.destroy
import com.arkivanov.essenty.lifecycle.resume
import com.arkivanov.essenty.lifecycle.stop
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Keeps [ChatViewModel] instances alive per key across screen dismissals, so
 * returning to a key re-attaches to the same instance. Entries that are neither busy
 * nor started are destroyed, oldest first, once more than [MAX_INACTIVE] entries are
 * not busy.
 */
class ScreenCache(private val scope: CoroutineScope) {

  private class ScreenEntry(
    val registry: LifecycleRegistry,
    val component: ChatViewModel,
  ) {
    var started = false
    var job: Job? = null

    /** Whether the component still has work in progress. */
    val busy: Boolean
      get() {
        val s = component.uiState().value
        val status = s.isInProgress()
        return status || s.isSeedingWorkspace || component.isCapturingImages.value ||
          s.allMedia().any { it.state.active } ||
          s.keepingResults
      }

    fun destroy() {
      // Cancelling the collector first stops a destroyed entry from triggering further eviction
      // passes.
      job?.cancel()
      registry.destroy()
    }
  }

  private val entries = LinkedHashMap<String, ScreenEntry>()

  fun getOrCreate(key: String, create: (ComponentContext) -> ChatViewModel): ChatViewModel {
    // Removing and reinserting an existing key moves it to the end of the map, so iteration order
    // runs from least to most recently requested, and eviction takes the oldest first.
    val entry = entries.remove(key) ?: run {
      val registry = LifecycleRegistry()
      registry.create()
      val component = create(DefaultComponentContext(registry))
      ScreenEntry(registry, component).also { e ->
        // Re-check eviction whenever the component's state changes.
        e.job = scope.launch {
          e.component.uiState().collect { evictInactive() }
        }
      }
    }
    entries[key] = entry
    evictInactive()
    return entry.component
  }

  fun resumeComponent(key: String) {
    entries[key]?.let {
      it.started = true
      it.registry.resume()
    }
  }

  fun stopComponent(key: String) {
    entries[key]?.let {
      it.started = false
      it.registry.stop()
    }
    evictInactive()
  }

  private fun evictInactive() {
    val quiet = entries.filterValues { !it.busy && !it.started }
    // Only the overflow beyond the cap of not-busy entries is destroyed, oldest first.
    val excess = (entries.values.count { !it.busy } - MAX_INACTIVE).coerceAtLeast(0)
    // The quiet keys are copied by filterValues, so removing from entries inside this loop does
    // not disturb the iteration.
    quiet.keys.take(excess).forEach {
      entries.remove(it)?.destroy()
    }
  }

  /** Tears down every entry. */
  fun destroyAll() {
    entries.values.forEach { it.destroy() }
    entries.clear()
  }

  /** Tears down every entry whose component belongs to [sessionId]. */
  fun destroyMatching(sessionId: String) {
    // filter builds a separate key list, so removing entries during forEach is allowed.
    entries.keys
      .filter { entries[it]?.component?.sessionId() == sessionId }
      .forEach { entries.remove(it)?.destroy() }
  }

  /**
   * Drives the entry for [key] from [lifecycle]: starting resumes it, stopping or
   * destroying stops it. The returned function unsubscribes and stops the entry.
   */
  fun bindLifecycle(key: String, lifecycle: Lifecycle): () -> Unit {
    val callbacks = object : Lifecycle.Callbacks {
      override fun onStart() { resumeComponent(key) }
      override fun onStop() { stopComponent(key) }
      override fun onDestroy() { stopComponent(key) }
    }
    lifecycle.subscribe(callbacks)
    // This resumes the entry right away when the lifecycle is already started at bind time.
    if (lifecycle.state >= Lifecycle.State.STARTED) resumeComponent(key)
    return { lifecycle.unsubscribe(callbacks); stopComponent(key) }
  }

  private companion object {
    const val MAX_INACTIVE = 8
  }
}
