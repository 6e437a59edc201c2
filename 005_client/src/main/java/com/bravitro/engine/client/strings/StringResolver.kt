package com.bravitro.engine.client.strings

import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.api.i18n.selectForm

/** Plural entries are [UiText] keys whose text reads "one=…|other=…". */
typealias PluralKey = UiText

private val slot = Regex("%(?:(\\d+)\\$)?[sd]")

/**
 * Fills the `%s` / `%d` slots of [text] with [args] in order, a `%1$s` slot by its position; a `%` that opens no slot
 * (the catalogues' "%s% done") stays as written, where a Java format string would throw.
 */
internal fun fillSlots(text: String, args: Array<out Any>): String {
    var next = 0
    return slot.replace(text) { m -> (args.getOrNull(m.groupValues[1].toIntOrNull()?.minus(1) ?: next++) ?: m.value).toString() }
}

/**
 * Looks up the text of a [UiText] key in one [language]. [getValue] is the one lookup; the other
 * members are the forms the screens call it in.
 */
interface StringResolver {
    val language: Language

    fun getValue(key: UiText): String

    /** Fills `%s` / `%d` / `%1$s` slots with [args]. */
    fun format(key: UiText, vararg args: Any): String = fillSlots(getValue(key), args)

    /** Picks the form for [count] by the language's plural rule, then fills the count in. */
    fun plural(key: UiText, count: Int): String =
        selectForm(getValue(key), language.pluralRule.categoryFor(count)).format(count)

    fun withLanguage(language: Language): StringResolver = resolver(emptyMap(), language)

    fun resolve(key: UiText): String = getValue(key)

    fun resolve(key: UiText, vararg args: Any): String = format(key, *args)

    fun text(key: UiText): String = getValue(key)

    fun text(key: UiText, vararg args: Any): String = format(key, *args)

    fun string(key: UiText): String = getValue(key)

    operator fun get(key: UiText): String = getValue(key)

    operator fun get(key: UiText, vararg args: Any): String = format(key, *args)

    operator fun invoke(key: UiText): String = getValue(key)

    operator fun invoke(key: UiText, vararg args: Any): String = format(key, *args)

    /**
     * A [UiString] key reads the [UiText] of the same name (so overrides and the language's
     * catalogue apply); a name only [UiString] has reads [uiStringOnlyText]; else it throws.
     */
    fun getValue(key: UiString): String = uiTextNamed[key.name]?.let(::getValue)
        ?: uiStringOnlyText(key, language) ?: error("StringCatalog: no value for key $key in $language")

    fun format(key: UiString, vararg args: Any): String = fillSlots(getValue(key), args)

    fun plural(key: UiString, count: Int): String =
        selectForm(getValue(key), language.pluralRule.categoryFor(count)).format(count)

    fun resolve(key: UiString): String = getValue(key)

    fun resolve(key: UiString, vararg args: Any): String = format(key, *args)

    fun text(key: UiString): String = getValue(key)

    fun string(key: UiString): String = getValue(key)

    fun localize(key: UiString): String = getValue(key)

    operator fun get(key: UiString): String = getValue(key)

    operator fun get(key: UiString, vararg args: Any): String = format(key, *args)

    operator fun invoke(key: UiString): String = getValue(key)

    companion object {
        /** Builds the key tables by name of [UiText] and [UiString] (Engine.prewarm runs it off the UI thread). */
        fun loadKeys() {
            uiTextNamed
            uiStringNamed
        }
    }
}

private val uiTextNamed: Map<String, UiText> by lazy { UiText.entries.associateBy { it.name } }
private val uiStringNamed: Map<String, UiString> by lazy { UiString.entries.associateBy { it.name } }

/**
 * The text of a [UiString] key that has no [UiText] twin: the catalogues keyed by [UiString]; a language
 * without one (German, French ...) reads the English.
 */
private fun uiStringOnlyText(key: UiString, language: Language): String? = when (language) {
    Language.DUTCH -> label(key)
    Language.ITALIAN -> textFor(key)
    else -> englishOnlyLabel(key)
}

/** The language a catalogue is built for when nobody names one: the platform's. */
val defaultLanguage: Language = Language.fromLocaleTag(java.util.Locale.getDefault().toLanguageTag())

/** The bundled catalogue for [language]; empty for a language that has none. */
fun overridesFor(language: Language): Map<UiText, String> {
    val text: ((UiText) -> String?)? = when (language) {
        Language.ENGLISH -> ::englishLabel
        Language.GERMAN -> ::getString
        Language.FRENCH -> ::labelFor
        Language.SPANISH -> UiStrings::labelFor
        Language.PORTUGUESE -> { key -> key.localize() }
        Language.ITALIAN -> UiStrings2::getText
        Language.POLISH -> ::textFor
        Language.DUTCH -> { key -> uiStringNamed[key.name]?.let(::label) }
        else -> null
    }
    return if (text == null) emptyMap() else UiText.entries.mapNotNull { k -> text(k)?.let { k to it } }.toMap()
}

/**
 * A resolver for [language] whose [overrides] (keyed by [UiText] name, e.g. a flavor's copy bundle)
 * win over the bundled catalogue.
 */
fun resolver(overrides: Map<String, String>, language: Language = defaultLanguage): StringResolver =
    OverridableStringCatalog(
        language = language,
        baseStrings = overrides.mapNotNull { (name, text) ->
            UiText.entries.firstOrNull { it.name == name }?.let { it to text }
        }.toMap(),
    )
