/*
 * Checks that resolveLocales turns language tags into speech locales in order and without
 * duplicates. The result is capped by the count and kept within any supported list.
 */
package com.bravitro.engine.client.voice

import com.bravitro.engine.client.audio.LocaleResolver
import kotlin.test.Test
import kotlin.test.assertEquals

class LocaleResolverTest {
    @Test
    fun `languages map to speech locales in order, deduplicated, limited and within the supported set`() {
        // "pt_PT" maps to pt-BR and "iw" to he-IL, and the cap of 2 ends the list there.
        assertEquals(listOf("pt-BR", "he-IL"), LocaleResolver.resolveLocales("pt_PT", listOf("iw", "xx", "PT"), null, listOf("en-US"), 2))
        assertEquals(listOf("pt-BR", "en-US"), LocaleResolver.resolveLocales("pt", listOf("he"), null, listOf("en"), 4, listOf("pt-BR", "en-US")))
        // With nothing usable, the result is en-US.
        assertEquals(listOf("en-US"), LocaleResolver.resolveLocales("xx", emptyList(), "", emptyList(), 4))
    }
}
