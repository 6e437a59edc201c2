package com.bravitro.engine.client.platform

import com.optimaize.langdetect.LanguageDetectorBuilder
import com.optimaize.langdetect.ngram.NgramExtractors
import com.optimaize.langdetect.profiles.LanguageProfileReader
import com.optimaize.langdetect.text.CommonTextObjectFactories

/** Tells the language a text is written in, for picking a voice to read it with. */
internal object LanguageDetector {
    // The built-in profiles are read on the first detection only.
    private val detector by lazy {
        LanguageDetectorBuilder.create(NgramExtractors.standard())
            .withProfiles(LanguageProfileReader().readAllBuiltIn())
            .build()
    }

    /** The language tag of [text] (e.g. "de", "zh-CN"), or null when none stands out. */
    fun detectLanguage(text: String): String? =
        detector.detect(CommonTextObjectFactories.forDetectingOnLargeText().forText(text)).orNull()?.let { locale ->
            listOfNotNull(locale.language, locale.region.orNull()).joinToString("-")
        }
}
