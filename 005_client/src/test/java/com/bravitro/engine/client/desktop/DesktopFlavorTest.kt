/*
 * Checks that DesktopFlavor.load with no settings returns the shipped desktop spec, and that the
 * daemon and auth URL settings override only those values.
 */
package com.bravitro.engine.client.desktop

import com.bravitro.engine.client.ScreenIds
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class DesktopFlavorTest {
    @Test
    fun shippedSpecResolvesAndSettingsPointItAtThisMachine() {
        // A setting lambda that returns null for every property leaves the shipped spec.
        val shipped = DesktopFlavor.load(setting = { _, _ -> null })
        assertEquals("desktop", shipped.id)
        assertEquals(ScreenIds.signIn, shipped.navGraph.first().screenId)
        assertTrue(shipped.hasSupabase)

        val settings = mapOf(
            "engine.daemon.url" to "http://127.0.0.1:9901",
            "engine.auth.url" to "http://127.0.0.1:9902",
        )
        val local = DesktopFlavor.load(setting = { property, _ -> settings[property] })
        assertEquals("http://127.0.0.1:9901", local.daemonBinding.baseUrl)
        // supabaseProject pairs the auth URL with the publishable key.
        val (url, key) = local.supabaseProject()
        assertEquals("http://127.0.0.1:9902", url)
        // A setting that is not given keeps the shipped value.
        assertEquals(shipped.supabase.publishableKey.value, key.value)
    }
}
