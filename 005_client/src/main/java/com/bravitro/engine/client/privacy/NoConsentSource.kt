package com.bravitro.engine.client.privacy

import com.bravitro.engine.client.strings.UiText

/** No extra consent text is supplied; always `null`. */
internal fun noConsent(): UiText? = null
