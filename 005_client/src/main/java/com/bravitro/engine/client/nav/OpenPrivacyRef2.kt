/*
 * Forwards a string argument unchanged to the root component's openPrivacy.
 */
package com.bravitro.engine.client.nav

internal class OpenPrivacyRef2(private val receiver: EngineRootComponent) {
    fun openPrivacy(s: String) {
        receiver.openPrivacy(s)
    }
}
