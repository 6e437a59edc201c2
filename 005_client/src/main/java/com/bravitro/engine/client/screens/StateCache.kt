/*
 * Holds a process-wide cache of project detail UI state and git file trees, scoped to the account
 * that owned them. State entries are evicted oldest-inserted first once there are more than
 * twenty. Git info is kept only while its key has a state entry, so putState must come before
 * putGitInfo.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.git.ProjectFileTree as GitInfo
import com.bravitro.engine.client.net.AccountStateStore

object StateCache {
    private const val maxEntries = 20
    private val stateMap = LinkedHashMap<Key, ProjectDetailUi>()
    private val gitInfoMap = HashMap<Key, GitInfo>()

    data class Key(val client: AccountStateStore, val owner: String?, val projectId: String) {
        // A null owner or a different current account makes the key invalid, which hides its
        // entries without deleting them.
        fun isValid(): Boolean = owner != null && client.currentAccountId() == owner
    }

    fun getState(key: Key): ProjectDetailUi? = stateMap[key]?.takeIf { key.isValid() }

    fun putState(key: Key, ui: ProjectDetailUi) {
        if (!key.isValid()) return
        // Re-insert so the entry moves to the end of the insertion order.
        stateMap.remove(key)
        // The session and refresh flags and the refresh error are reset, so cached copies never
        // carry them.
        stateMap[key] = ui.copy(startingSession = false, isRefreshing = false, refreshError = null)
        if (stateMap.size > maxEntries) {
            // Because put re-inserts, the first key is the least recently stored one.
            val firstKey = stateMap.keys.first()
            stateMap.remove(firstKey)
        }
    }

    fun getGitInfo(key: Key): GitInfo? = gitInfoMap[key]?.takeIf { key.isValid() }
    fun putGitInfo(key: Key, info: GitInfo) {
        if (!key.isValid()) return
        if (stateMap.containsKey(key)) gitInfoMap[key] = info
        // Drop git info whose state entry is no longer cached.
        gitInfoMap.keys.retainAll(stateMap.keys)
    }

    fun clear() {
        stateMap.clear()
        gitInfoMap.clear()
    }
}
