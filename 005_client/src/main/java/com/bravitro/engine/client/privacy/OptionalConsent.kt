package com.bravitro.engine.client.privacy

import com.bravitro.engine.client.platform.LocalModelState
import com.bravitro.engine.client.strings.UiText

/** The extra consent text when the on-device model is on ([LocalModelState.available]), else null. */
internal fun currentConsent(): UiText? =
    noConsent().takeIf { LocalModelState.available }
