/*
 * Checks that two SettingsStore instances sharing one PropertiesSettings keep their entries apart
 * by their first argument. Each sees only its own keys, reads back its typed values, and clear()
 * empties only its own entries.
 */
package com.bravitro.engine.client

import com.russhwolf.settings.PropertiesSettings
import java.util.Properties
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class SettingsStoreTest {
    @Test
    fun valuesRoundTripInsideTheirFlavorOnly() {
        val shared = PropertiesSettings(Properties())
        val a = SettingsStore("a", shared)
        val b = SettingsStore("b", shared)
        a.putString("theme", "Dark")
        a.putInt("count", 3)
        b.putString("theme", "Light")

        assertEquals("Dark", a.getStringOrNull("theme"))
        assertEquals(3, a.getInt("count", 0))
        assertEquals(setOf("theme", "count"), a.keys)
        assertEquals("Light", b.getString("theme", ""))

        a.clear()
        assertNull(a.getStringOrNull("theme"))
        // b still holds its theme after a.clear(), so clearing one store leaves the other's
        // entries in the shared settings.
        assertEquals(setOf("theme"), b.keys)
    }
}
