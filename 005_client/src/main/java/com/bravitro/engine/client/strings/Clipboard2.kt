/*
 * A clipboard contract for reading its text, replacing it, and registering a callback for changes.
 */
package com.bravitro.engine.client.strings

public interface Clipboard2 {
    public val text: String
    public fun setText(text: String): Unit
    public fun onChange(listener: () -> Unit): Unit
}
