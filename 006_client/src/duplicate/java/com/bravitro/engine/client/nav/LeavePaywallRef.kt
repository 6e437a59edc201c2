/*
 * Adapts a navigator into a no-argument callback that leaves the paywall each time it runs.
 */
package com.bravitro.engine.client.nav

/** Bound reference to [Navigator.leavePaywall]. */
internal class LeavePaywallRef(private val receiver: Navigator) : () -> Unit {
    fun leavePaywall2() {
        receiver.leavePaywall()
    }

    override fun invoke() = leavePaywall2()
}
