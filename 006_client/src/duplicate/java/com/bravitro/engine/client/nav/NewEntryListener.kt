/*
 * Keeps at most one pending new entry, folding arrivals together until consume takes and clears
 * it.
 */
package com.bravitro.engine.client.nav

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.getAndUpdate
import kotlinx.coroutines.flow.update

/**
 * Holds the latest pending new entry. [merge] combines an entry with the
 * pending one (or stores it if none is pending), [state] exposes the pending
 * entry, and [consume] takes it and clears it.
 */
class NewEntryListener {
    private val mutableState = MutableStateFlow<Entry.NewEntry?>(null)
    val state: StateFlow<Entry.NewEntry?> = mutableState.asStateFlow()

    fun merge(entry: Entry.NewEntry) {
        // Null means nothing is pending, so the entry is stored as is; otherwise combine folds it
        // into the pending one.
        mutableState.update { current -> current?.combine(entry) ?: entry }
    }

    /**
     * Returns the prior value, so a repeat call with no merge in between gets null.
     */
    fun consume(): Entry.NewEntry? = mutableState.getAndUpdate { null }
}
