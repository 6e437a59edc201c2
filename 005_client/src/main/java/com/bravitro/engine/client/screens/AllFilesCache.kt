package com.bravitro.engine.client.screens

import java.util.concurrent.ConcurrentHashMap

/** The last All Files list of each account, kept while the program runs so the pane reopens on it. */
class AllFilesCache {
    private val states = ConcurrentHashMap<String, ScreenState>()

    fun read(accountId: String?): ScreenState? = accountId?.let(states::get)

    fun write(accountId: String?, state: ScreenState) {
        if (accountId != null) states[accountId] = state
    }

    /** The owner changed: no account's list is kept. */
    fun clear() = states.clear()
}
