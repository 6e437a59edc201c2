/*
 * Two internal helpers: one ignores its flag, the other always returns null.
 */
package com.bravitro.engine.client.auth

internal fun setPlaceholderFlag(flag: Boolean) {
    // Intentionally does nothing.
}

internal fun getPlaceholderValue(): Long? {
    return null
}
