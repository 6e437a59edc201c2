/*
 * Client platforms with wire names; findByWire matches case-sensitively and returns null for
 * unknown names.
 */
package com.bravitro.engine.api.client

enum class ClientPlatform(val wire: String) {
    IOS("ios"),
    ANDROID("android"),
    DESKTOP("desktop");

    companion object {
        fun findByWire(value: String): ClientPlatform? =
            entries.firstOrNull { it.wire == value }
    }
}
