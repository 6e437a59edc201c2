/*
 * Reads, by reflection, the instance String properties of a strings class for any language its
 * companion offers, pairing each value with its English one. All lookups are resolved at
 * construction, which throws if the class, companion, language field or text fields are missing.
 */
package com.bravitro.engine.client.columns

import com.bravitro.engine.api.i18n.Language as LocaleId
import java.lang.reflect.Modifier

// Reads the text properties of a generated strings class through the forLanguage lookup of its companion.
internal class LocalizedTextReader(className: String) {
    private val targetClass = Class.forName(className)
    private val companionObject = targetClass.getField("Companion").get(null)
    /**
     * Every non-static String field except tag counts as a text, and access is forced so that
     * private fields can be read.
     */
    private val textFields = targetClass.declaredFields
      .filter { !Modifier.isStatic(it.modifiers) && it.type == String::class.java && it.name != TAG_FIELD_NAME }
      .onEach { it.isAccessible = true }
    /**
     * single throws unless exactly one such field exists.
     */
    private val languageField = targetClass.declaredFields
      .single { !Modifier.isStatic(it.modifiers) && it.type == LocaleId::class.java }
      .also { it.isAccessible = true }

    private val englishLanguage = languageFor("en")
    val className: String = targetClass.simpleName
    val languages: List<String> =
      (companionObject.javaClass.getMethod("getLanguages").invoke(companionObject) as Set<*>)
        .map { it as String }

    init {
        if (textFields.isEmpty()) error("${this.className} has no text properties to read")
    }

    fun getTranslations(language: String): LocaleId =
      languageField.get(languageFor(language)) as LocaleId

    fun extractEntries(language: String): List<TranslationEntry> {
        // Languages outside the companion's set yield no entries and never reach forLanguage.
        if (language !in languages) return emptyList()
        val strings = languageFor(language)
        // Fields whose value is null are skipped. For example, field title of class Texts gives
        // key Texts.title, with its English value, possibly null, as the reference.
        return textFields.mapNotNull { field ->
            (field.get(strings) as String?)?.let { value ->
                TranslationEntry(Side.SERVER, "$className.${field.name}", field.get(englishLanguage) as String?, value)
            }
        }
    }

    private fun languageFor(language: String): Any =
      companionObject.javaClass.getMethod("forLanguage", String::class.java).invoke(companionObject, language)

    private companion object {
        const val TAG_FIELD_NAME = "tag"
    }
}
