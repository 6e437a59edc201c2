/*
 * A shared StringResolver that forwards every call to one resolver built from an empty map.
 */
package com.bravitro.engine.client.strings

import com.bravitro.engine.api.i18n.Language

public object DefaultStrings : StringResolver {
    /**
     * Built once when the object is first used; every member reads through it.
     */
    private val delegate: StringResolver = resolver(emptyMap())

    public override val language: Language
        get() = delegate.language

    public override fun getValue(key: UiText): String = delegate.getValue(key)

    public override fun format(key: UiText, vararg args: Any): String = delegate.format(key, *args)

    public override fun plural(key: UiText, count: Int): String = delegate.plural(key, count)

    public override fun withLanguage(language: Language): StringResolver = delegate.withLanguage(language)
}
