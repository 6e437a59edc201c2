package com.bravitro.engine.client.render.storeshots

import java.util.prefs.Preferences
import java.util.prefs.PreferencesFactory

/**
 * A [PreferencesFactory] that gives out process-lifetime in-memory [MemoryPreferencesNode] roots.
 * The user and system scopes each have their own root node.
 */
internal class MemoryPreferencesFactory : PreferencesFactory {
    /**
     * Held in the companion, so every factory instance returns the same two roots and values
     * survive across lookups.
     */
    private companion object {
        /**
         * Empty name marks a root node, as AbstractPreferences requires when the parent is null.
         */
        val userRootNode = MemoryPreferencesNode(null, "")
        val systemRootNode = MemoryPreferencesNode(null, "")
    }

    override fun userRoot(): Preferences = userRootNode

    override fun systemRoot(): Preferences = systemRootNode
}
