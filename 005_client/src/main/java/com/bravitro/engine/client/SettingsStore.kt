/*
 * Lets several flavors share one Settings store without their keys colliding. Calls that take a
 * key prepend the flavor prefix and forward to the delegate with the value or default unchanged.
 * Listing, counting and clearing instead scan every delegate key and keep only the ones under this
 * prefix.
 */
package com.bravitro.engine.client

import com.russhwolf.settings.Settings

/**
 * A [Settings] view that prefixes every key with `flavorId:` over a shared
 * delegate. Reads, writes, `getKeys`/`size`, and `clear` all operate on
 * the prefixed space.
 */
internal class SettingsStore(
    flavorId: String,
    private val delegate: Settings,
) : Settings {
    /**
     * For example, flavor "kids" with key "theme" is stored in the delegate as "kids:theme".
     */
    private val prefix = "$flavorId:"
    private fun k(key: String) = "$prefix$key"

    /**
     * Delegate key "kids:theme" is reported as "theme"; keys without the prefix are dropped.
     */
    override val keys: Set<String>
        get() = delegate.keys.filter { it.startsWith(prefix) }.map { it.removePrefix(prefix) }.toSet()

    /**
     * Rebuilt on every call, so this costs a full scan of the delegate's keys.
     */
    override val size: Int get() = keys.size

    override fun clear() {
        // filter copies the matching keys into a new list first, so removal does not run while
        // iterating the delegate's own key set.
        delegate.keys.filter { it.startsWith(prefix) }.forEach { delegate.remove(it) }
    }

    override fun remove(key: String) = delegate.remove(k(key))
    override fun hasKey(key: String) = delegate.hasKey(k(key))

    /**
     * An absent prefixed key falls back to the default or null, as the delegate decides.
     */
    override fun putInt(key: String, value: Int) = delegate.putInt(k(key), value)
    override fun getInt(key: String, defaultValue: Int) = delegate.getInt(k(key), defaultValue)
    override fun getIntOrNull(key: String) = delegate.getIntOrNull(k(key))

    override fun putLong(key: String, value: Long) = delegate.putLong(k(key), value)
    override fun getLong(key: String, defaultValue: Long) = delegate.getLong(k(key), defaultValue)
    override fun getLongOrNull(key: String) = delegate.getLongOrNull(k(key))

    override fun putString(key: String, value: String) = delegate.putString(k(key), value)
    override fun getString(key: String, defaultValue: String) = delegate.getString(k(key), defaultValue)
    override fun getStringOrNull(key: String) = delegate.getStringOrNull(k(key))

    override fun putFloat(key: String, value: Float) = delegate.putFloat(k(key), value)
    override fun getFloat(key: String, defaultValue: Float) = delegate.getFloat(k(key), defaultValue)
    override fun getFloatOrNull(key: String) = delegate.getFloatOrNull(k(key))

    override fun putDouble(key: String, value: Double) = delegate.putDouble(k(key), value)
    override fun getDouble(key: String, defaultValue: Double) = delegate.getDouble(k(key), defaultValue)
    override fun getDoubleOrNull(key: String) = delegate.getDoubleOrNull(k(key))

    override fun putBoolean(key: String, value: Boolean) = delegate.putBoolean(k(key), value)
    override fun getBoolean(key: String, defaultValue: Boolean) = delegate.getBoolean(k(key), defaultValue)
    override fun getBooleanOrNull(key: String) = delegate.getBooleanOrNull(k(key))
}
