/*
 * Exposes the root component's leaveUpgradeRequired call as a standalone callable reference.
 */
package com.bravitro.engine.client.nav

internal class LeavePaywallRef(private val receiver: EngineRootComponent) {
    fun leavePaywall() {
        receiver.leaveUpgradeRequired()
    }
}
