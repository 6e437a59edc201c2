package com.bravitro.engine.client.strings

import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.api.image.ModerationMessage
import com.bravitro.engine.api.policy.Strike
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class StringLookupTest {
    @Test
    fun catalogueOverridesAndOtherLanguages() {
        val german = resolver(emptyMap(), Language.GERMAN)
        assertEquals("Datenschutz", german[UiText.PRIVACY_TITLE])
        assertEquals("Confidentialité", german.withLanguage(Language.FRENCH).resolve(UiText.PRIVACY_TITLE))
        // A flavor's copy override wins over the bundled text; unknown names are ignored.
        val overridden = resolver(mapOf("PRIVACY_TITLE" to "Privat", "NO_SUCH_KEY" to "x"), Language.GERMAN)
        assertEquals("Privat", overridden[UiText.PRIVACY_TITLE])
    }

    @Test
    fun pluralFollowsTheLanguageRule() {
        val portuguese = resolver(emptyMap(), Language.PORTUGUESE)
        assertEquals("1 arquivo enviado.", portuguese.plural(UiText.UPLOAD_NOW_DONE, 1))
        assertEquals("0 arquivo enviado.", portuguese.plural(UiText.UPLOAD_NOW_DONE, 0))
        assertEquals("3 arquivos enviados.", portuguese.plural(UiText.UPLOAD_NOW_DONE, 3))
    }

    @Test
    fun englishIsTheFullCatalogue() {
        val english = resolver(emptyMap(), Language.ENGLISH)
        assertEquals("Privacy", english[UiText.PRIVACY_TITLE])
        assertEquals("3 files uploaded.", english.plural(UiText.UPLOAD_NOW_DONE, 3))
        UiText.entries.forEach { assertTrue(english.getValue(it).isNotEmpty(), "no English text for $it") }
    }

    @Test
    fun uiStringKeysReadTheSameCatalogues() {
        val english = resolver(emptyMap(), Language.ENGLISH)
        assertEquals("Cancel", english[UiString.CANCEL])
        // A key only UiString has, with its plural forms.
        assertEquals("3 pictures saved.", english.plural(UiString.SERIES_SAVED_ALL_DEVICE, 3))
        val dutch = resolver(mapOf("CANCEL" to "Stop"), Language.DUTCH)
        assertEquals("Stop", dutch[UiString.CANCEL])
        assertEquals("Thema's", dutch.resolve(UiString.SETTINGS_THEMES))
        assertEquals("Annuleren", resolver(emptyMap(), Language.DUTCH)[UiText.CANCEL])
    }

    @Test
    fun aLanguageWithoutCatalogueReadsTheEnglish() {
        // No catalogue ships for Japanese (nor Russian, Arabic): the English shows, as for the keys only UiString has.
        val japanese = resolver(emptyMap(), Language.JAPANESE)
        assertEquals("Privacy", japanese.getValue(UiText.PRIVACY_TITLE))
        // German has no text for a key only UiString has: the English shows (a settings screen chosen in German stays up).
        assertEquals("Themes", resolver(emptyMap(), Language.GERMAN)[UiString.SETTINGS_THEMES])
        // Nor has the Dutch catalogue a text for every UiText key: that key reads the English too, and the rest stay Dutch.
        val dutch = resolver(emptyMap(), Language.DUTCH)
        assertEquals("Advanced" to "Annuleren", dutch[UiText.SETTINGS_ADVANCED] to dutch[UiText.CANCEL])
    }

    @Test
    fun serverRepliesReadTheirCatalogueKeys() {
        val english = resolver(emptyMap(), Language.ENGLISH)
        // Every refusal and strike the server can name has a key with text.
        ModerationMessage.entries.forEach { assertTrue(english[EffortLabels.fromKnown(it)].isNotEmpty()) }
        Strike.entries.forEach { assertTrue(english[EffortLabels.fromStrike(it)].isNotEmpty()) }
        assertEquals(UiText.ERROR_SESSION_ACTIVE, EffortLabels.fromCode(ErrorCode.ERR_SESSION_ACTIVE))
        assertEquals(null, EffortLabels.fromCode(ErrorCode.ERR_CHECKPOINT_CORRUPT))
    }
}
