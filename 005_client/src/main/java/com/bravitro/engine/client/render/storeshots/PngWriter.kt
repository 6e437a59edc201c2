package com.bravitro.engine.client.render.storeshots

import com.bravitro.engine.api.i18n.Language
import java.lang.Character.UnicodeScript

/** The scripts the rendered text of a language is written in, for the string checks over frames. */
object PngWriter {

    /** The scripts [language] is written in. */
    fun scriptsOf(language: Language): Set<UnicodeScript> = when (language) {
        Language.RUSSIAN, Language.UKRAINIAN -> setOf(UnicodeScript.CYRILLIC)
        Language.JAPANESE -> setOf(UnicodeScript.HAN, UnicodeScript.HIRAGANA, UnicodeScript.KATAKANA)
        Language.KOREAN -> setOf(UnicodeScript.HANGUL)
        Language.CHINESE -> setOf(UnicodeScript.HAN)
        Language.ARABIC -> setOf(UnicodeScript.ARABIC)
        else -> setOf(UnicodeScript.LATIN)
    }

    /** The script most letters of [text] are written in; null when it has no letters. */
    fun scriptOf(text: String): UnicodeScript? =
        text.codePoints().toArray()
            .filter { Character.isLetter(it) }
            .groupingBy { UnicodeScript.of(it) }
            .eachCount()
            .maxByOrNull { it.value }
            ?.key
}
