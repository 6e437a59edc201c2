package com.bravitro.engine.client

/**
 * A language choice: a [tag] ("en", "pt-BR") and its native
 * [endonym] ("English", "Português (Brasil)").
 */
data class LanguageOption(val tag: String, val endonym: String)
