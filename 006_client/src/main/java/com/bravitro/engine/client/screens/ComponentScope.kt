/*
 * Keeps Compose state for one lazy list: scroll state, send mode, an active flag and the keys of
 * the visible items. The fields are backed by mutableStateOf, so composables reading the getters
 * recompose when a value changes. Visible keys are refreshed only while a coroutine runs
 * observeVisibleKeys.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow

/**
 * State holder for a lazy list:
 *
 * - [listState]: the list's scroll state.
 * - the current [SendMode], [SendMode.OFF] by default.
 * - an active flag, false by default and set by [reset].
 * - the keys of the items currently visible in the list.
 * - a key-to-index map.
 */
class ComponentScope {
    val listState: LazyListState = LazyListState()

    private val mode = mutableStateOf(SendMode.OFF)

    private val active = mutableStateOf(false)

    private val visibleKeys = mutableStateOf<Set<Any>>(emptySet())

    /** Key → index map, exposed through [getIndexByKey]. */
    private val indexByKey = HashMap<String, Int>()

    fun setMode(mode: SendMode) {
        this.mode.value = mode
    }

    fun getMode(): SendMode = mode.value

    fun setActive(active: Boolean) {
        this.active.value = active
    }

    fun isActive(): Boolean = active.value

    /**
     * Keeps the visible item keys up to date: whenever the layout of [listState]
     * changes, the keys of the visible items are collected and cached through
     * [setVisibleKeys]. Suspends while collecting.
     */
    suspend fun observeVisibleKeys() {
        // snapshotFlow re-runs this block whenever the layout info it reads changes. Because sets
        // compare by content, a new set is emitted only when it differs from the last one.
        snapshotFlow {
            val keys = HashSet<Any>()
            for (item in listState.layoutInfo.visibleItemsInfo) {
                keys.add(item.key)
            }
            keys
        }
            .collect { setVisibleKeys(it) }
    }

    private fun setVisibleKeys(keys: Set<Any>) {
        visibleKeys.value = keys
    }

    fun getVisibleKeys(): Set<Any> = visibleKeys.value

    fun getIndexByKey(): HashMap<String, Int> = indexByKey

    /**
     * The scroll state and the key map are left as they are. Only the mode and the active flag
     * change, and active becomes true.
     */
    fun reset() {
        setMode(SendMode.OFF)
        setActive(true)
    }
}
