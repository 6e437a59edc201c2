package com.bravitro.engine.client.render.storeshots

import com.bravitro.engine.api.i18n.Language
import java.io.File
import java.lang.Character.UnicodeScript
import org.jetbrains.skia.EncodedImageFormat
import org.jetbrains.skia.Image

/** Writes captured frames as PNG, and the scripts the string checks over frames look for. */
object PngWriter {

    /** Writes [image] to [file] as PNG, creating the file's folder. */
    fun write(image: Image, file: File) {
        val png = requireNotNull(image.encodeToData(EncodedImageFormat.PNG)) { "PNG encoding failed for ${file.name}" }
        file.absoluteFile.parentFile.mkdirs()
        file.writeBytes(png.bytes)
    }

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
