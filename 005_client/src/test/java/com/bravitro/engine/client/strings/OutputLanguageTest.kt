/*
 * Checks how the output language comes from settings held in memory. With nothing stored it is the
 * base tag of the app language, the message constant gives null, and any other stored tag is used
 * as it stands. The process-wide app language set here is reset after each test.
 */
package com.bravitro.engine.client.strings

import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.client.MESSAGE_OUTPUT_LANGUAGE
import com.bravitro.engine.client.getStoredLanguage
import com.bravitro.engine.client.resolveOutputLanguage
import com.bravitro.engine.client.setOutputLanguage
import com.russhwolf.settings.PropertiesSettings
import java.util.Properties
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class OutputLanguageTest {
    /**
     * Clears the global language, so later tests do not inherit the German set below.
     */
    @AfterTest
    fun followThePlatformAgain() = LanguageSettings.setLanguage(null)

    @Test
    fun outputLanguageFollowsTheMessageTheAppOrTheChoice() {
        val settings = PropertiesSettings(Properties())
        LanguageSettings.saveLanguage(settings, "de-AT")
        // Nothing stored: the app language.
        assertEquals("de", resolveOutputLanguage(settings))
        setOutputLanguage(settings, MESSAGE_OUTPUT_LANGUAGE)
        assertNull(resolveOutputLanguage(settings))
        assertEquals(MESSAGE_OUTPUT_LANGUAGE, getStoredLanguage(settings))
        setOutputLanguage(settings, "fr")
        assertEquals("fr", resolveOutputLanguage(settings))
        // Choosing an output language leaves the app language German.
        assertEquals(Language.GERMAN, LanguageSettings.language)
    }
}
