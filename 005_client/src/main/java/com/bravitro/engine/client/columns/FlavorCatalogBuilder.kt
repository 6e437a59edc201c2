package com.bravitro.engine.client.columns

import com.bravitro.engine.api.client.FlavorRegistry
import com.bravitro.engine.api.common.SourceFormatter
import com.bravitro.engine.api.i18n.Language as LanguageSpec
import com.bravitro.engine.api.quiz.PersonalDetailsOptions
import com.bravitro.engine.client.render.storeshots.PngWriter
import com.bravitro.engine.client.strings.overridesFor
import com.bravitro.engine.client.strings.UiText

/**
 * Builds the per-language catalogs of a flavor from the engine's client labels, the text
 * class's entries, the server-owned labels and the flavor's copy overrides.
 */
object FlavorCatalogBuilder {

    fun buildCatalog(textClass: String, flavorClass: String, flavorId: String): LocaleSettings {
        val locale = overridesFor(LanguageSpec.ENGLISH)

        val android = LocalizedTextReader(textClass)
        val flavor = loadFlavor(flavorClass, flavorId)

        // the supported languages first, then any other language the text class has.
        val supported = LanguageSpec.entries.associateBy { it.code }
        // Keeps the order of first appearance, so a language the text class has but that is not
        // supported still gets a profile; its engine and server entries are empty.
        val orderedCodes = (supported.keys + android.languages).distinct()

        val languages = orderedCodes.map { code ->
            val spec = supported[code]
            val fromEngine = spec?.let { clientEntries(it, locale) } ?: emptyList()
            val fromAndroid = android.extractEntries(code)
            val fromServer = spec?.let { serverLabelEntries(it) } ?: emptyList()
            val fromFlavor = flavor.entriesFor(code)
            // Order is engine, text class, server, flavor; entries are only concatenated here, so
            // the same key may appear more than once.
            val entries = fromEngine + fromAndroid + fromServer + fromFlavor
            val languageLocale = spec ?: android.getTranslations(code)
            // without scripts from the language itself, they are guessed from its text.
            val scripts = spec?.let { PngWriter.scriptsOf(it) }
                ?: setOfNotNull(PngWriter.scriptOf(entries.joinToString("\n") { it.value }))
            LanguageProfile(
                name = code, locale = languageLocale, scripts = scripts,
                lines = entries,
            )
        }

        // Names the four sources in the same order as the entries above, the flavor one tagged
        // with its id.
        val scanned = listOf(
            android.className,
            serverWordKey,
            serverGeneralOptionKey,
            "${flavor.keyPrefix} ($flavorId)",
        )
        // client labels that have no reference value.
        val skipped = UiText.entries
            .filter { it !in locale }
            .map { it.name }

        return LocaleSettings(
            languages = languages,
            withoutEnglish = skipped,
            serverOwners = scanned,
        )
    }

    // the engine's client labels of a language, keyed by their name, against the reference labels.
    private fun clientEntries(spec: LanguageSpec, locale: Map<UiText, String>): List<TranslationEntry> {
        val labels = overridesFor(spec)
        return labels.entries.map { (key, value) ->
            TranslationEntry(Side.CLIENT, key.name, locale[key], value)
        }
    }

    // the server-owned labels of a language, against those of the default language.
    private fun serverLabelEntries(spec: LanguageSpec): List<TranslationEntry> {
        val reference = LanguageSpec.ENGLISH
        return listOf(
            TranslationEntry(
                Side.SERVER, serverWordKey,
                reference = SourceFormatter.sourcesHeading(reference.code),
                value = SourceFormatter.sourcesHeading(spec.code),
            ),
            TranslationEntry(
                Side.SERVER, serverGeneralOptionKey,
                reference = PersonalDetailsOptions.generalTermsOptionFor(LanguageSpec.ENGLISH.code).label,
                value = PersonalDetailsOptions.generalTermsOptionFor(spec.code).label,
            ),
        )
    }

    private fun loadFlavor(className: String, flavorId: String): FlavorOverrides {
        val flavorClass = Class.forName(className)
        // Calls register on the Kotlin object's INSTANCE, so the class must be an object with a
        // public no-argument register; otherwise reflection throws.
        flavorClass.getDeclaredMethod("register").invoke(flavorClass.getField("INSTANCE").get(null))

        // Zero or several flavors with this id both end in the error below.
        val spec = FlavorRegistry.flavors.singleOrNull { it.id == flavorId }
            ?: error("flavor $flavorId is not registered")
        return FlavorOverrides(spec.copyOverrides)
    }

    /**
     * The flavor's copy overrides: `key` holds the English value, `key@code` its translation
     * into the language `code`.
     */
    private class FlavorOverrides(private val table: Map<String, String>) {
        val keyPrefix = "copyOverrides"

        fun entriesFor(code: String): List<TranslationEntry> {
            // Keys containing '@' are translations, so only plain keys set the list of entries.
            val english = table.filterKeys { '@' !in it }
            return english.mapNotNull { (key, reference) ->
                val value = if (code == "en") reference else table["$key@$code"]
                value?.let { TranslationEntry(Side.SERVER, "$keyPrefix.$key", reference, it) }
            }
        }
    }

}

// catalog keys of the server-owned labels.
private val serverWordKey =
    "${SourceFormatter::class.simpleName}.word"

private val serverGeneralOptionKey =
    "${PersonalDetailsOptions::class.simpleName}.generalOption"
