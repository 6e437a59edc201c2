package com.bravitro.engine.client.render

// The screen a founding card is rendered on; key is the fragment in "founding-<key>-<scheme>".
sealed interface ScreenDestination {
    /**
     * Settings with Between yields settings-between-plans. The paywall- and settings- prefixes
     * keep the two families apart.
     */
    val key: String

    data class Paywall(val count: FoundingCountState) : ScreenDestination {
        override val key: String
            get() = "paywall-${count.label}"
    }

    data class Settings(val state: FoundingMemberKind) : ScreenDestination {
        override val key: String
            get() = "settings-${state.label}"
    }
}
