package com.bravitro.engine.client.notice2

import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString

/** The text of a notice: plain text, or a catalogue key resolved when it is shown. */
sealed interface Alert {
    fun text(resolver: StringResolver): String

    /** Text shown as it is (a server or error message). */
    data class Text(val text: String) : Alert {
        override fun text(resolver: StringResolver): String = text
    }

    /** Text built by the caller, shown as it is. */
    data class Builder(val text: String) : Alert {
        override fun text(resolver: StringResolver): String = text
    }

    /** The text of [key]. */
    data class Label(val key: UiString) : Alert {
        override fun text(resolver: StringResolver): String = resolver.getValue(key)
    }

    /** The text of [key], its slots filled with [args]. */
    data class ActionMessage(val key: UiString, val args: List<Any?> = emptyList()) : Alert {
        override fun text(resolver: StringResolver): String =
            if (args.isEmpty()) resolver.getValue(key) else resolver.format(key, *args.map { it ?: "" }.toTypedArray())
    }

    /** The plural form of [key] for [count]. */
    data class CountNotice(val key: UiString, val count: Int) : Alert {
        override fun text(resolver: StringResolver): String = resolver.plural(key, count)
    }
}
