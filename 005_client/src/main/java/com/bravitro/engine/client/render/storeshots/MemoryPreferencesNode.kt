package com.bravitro.engine.client.render.storeshots

import java.util.LinkedHashMap
import java.util.prefs.AbstractPreferences

/**
 * A [java.util.prefs.Preferences] node whose [values] live in memory and whose children are built by
 * [childSpi]; sync and flush do nothing.
 *
 * Each [children] name maps to exactly one [MemoryPreferencesNode], so [childSpi] hands back the same
 * node on every call.
 */
internal class MemoryPreferencesNode(parent: MemoryPreferencesNode?, name: String) : AbstractPreferences(parent, name) {
    /**
     * Insertion order is kept, so keysSpi lists keys in the order they were first put.
     */
    private val values = LinkedHashMap<String, String>()
    private val children = LinkedHashMap<String, MemoryPreferencesNode>()

    override fun putSpi(key: String, value: String) {
        values[key] = value
    }

    override fun getSpi(key: String): String? = values[key]

    override fun removeSpi(key: String) {
        values.remove(key)
    }

    /**
     * AbstractPreferences only calls this after removing the children; the node leaves its parent's
     * [children] map, and the values are dropped with the node.
     */
    override fun removeNodeSpi() {
        (parent() as? MemoryPreferencesNode)?.children?.remove(name())
    }

    override fun keysSpi(): Array<String> = values.keys.toTypedArray()

    override fun childrenNamesSpi(): Array<String> = children.keys.toTypedArray()

    /**
     * AbstractPreferences caches child nodes, but getOrPut also keeps one node per name here, so
     * children keep their values.
     */
    override fun childSpi(name: String): AbstractPreferences =
        children.getOrPut(name) { MemoryPreferencesNode(this, name) }

    /**
     * Nothing to sync or flush; values are lost when the process ends.
     */
    override fun syncSpi() {
    }

    override fun flushSpi() {
    }
}
