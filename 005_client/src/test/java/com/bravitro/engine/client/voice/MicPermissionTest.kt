/*
 * Checks MicrophoneAccess when there is no native bridge: its status is null and a request is
 * granted.
 */
package com.bravitro.engine.client.voice

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class MicPermissionTest {
    @Test
    fun `without the native bridge the status is unknown and a request is granted at once`() {
        assertNull(MicrophoneAccess.getMicStatus())
        var granted: Boolean? = null
        // The callback runs before requestAccess returns, which is why granted can be checked at
        // once.
        MicrophoneAccess.requestAccess { granted = it }
        assertEquals(true, granted)
    }
}
