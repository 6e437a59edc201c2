/*
 * Holds a mutable integer generation, starting at zero, beside an empty refresh.
 */
package com.bravitro.engine.client.platform

object PlatformGeneration {
    @JvmField
    var generation: Int = 0

    fun refresh() {
    }
}
