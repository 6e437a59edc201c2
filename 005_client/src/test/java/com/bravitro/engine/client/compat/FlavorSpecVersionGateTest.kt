/*
 * Checks FlavorSpecVersionGate.resolve against version 1.0.0: an equal version is allowed, an
 * older one or a 1.0.0 pre-release requires an upgrade, and a newer one passes as forward
 * compatible, with each result giving the payload version and then 1.0.0.
 */
package com.bravitro.engine.client.compat

import kotlin.test.Test
import kotlin.test.assertEquals

class FlavorSpecVersionGateTest {
    @Test
    fun `a payload in the window passes, an older one needs an upgrade and a newer one goes on forward`() {
        assertEquals(CompatResult.Allow, FlavorSpecVersionGate.resolve("1.0.0"))
        assertEquals(CompatResult.UpgradeRequired("0.9.12", "1.0.0"), FlavorSpecVersionGate.resolve("0.9.12"))
        assertEquals(CompatResult.UpgradeRequired("1.0.0-rc.2", "1.0.0"), FlavorSpecVersionGate.resolve("1.0.0-rc.2"))
        assertEquals(CompatResult.ForwardCompat("1.10.0", "1.0.0"), FlavorSpecVersionGate.resolve("1.10.0"))
    }
}
