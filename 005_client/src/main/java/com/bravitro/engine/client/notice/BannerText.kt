package com.bravitro.engine.client.notice

import androidx.compose.runtime.Immutable
import com.bravitro.engine.client.notice2.Alert
import com.bravitro.engine.client.strings.PluralKey
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText

/** The text of a notice: a catalogue key (with format arguments or a plural count) or plain text. */
@Immutable
sealed interface BannerText {
    fun resolve(resolver: StringResolver): String

    /** The text of [key], its slots filled with [args]. */
    data class Resource(val key: UiText, val args: List<Any> = emptyList()) : BannerText {
        override fun resolve(resolver: StringResolver): String =
            if (args.isEmpty()) resolver.getValue(key) else resolver.format(key, *args.toTypedArray())
    }

    /** The plural form of [key] for [count]. */
    data class WithCount(val key: PluralKey, val count: Int) : BannerText {
        override fun resolve(resolver: StringResolver): String = resolver.plural(key, count)
    }

    /** Text shown as it is (a server or error message). */
    data class Plain(val text: String) : BannerText {
        override fun resolve(resolver: StringResolver): String = text
    }

    /** The text of an [Alert] (a notice of the ui.notices names). */
    data class Alerted(val alert: Alert) : BannerText {
        override fun resolve(resolver: StringResolver): String = alert.text(resolver)
    }
}
