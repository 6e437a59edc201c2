package com.bravitro.engine.client.privacy

import com.bravitro.engine.client.platform.LocalCaptureOptInAndroid
import com.bravitro.engine.client.strings.UiText

/** The extra consent text when [LocalCaptureOptInAndroid] is on, else null. */
internal fun currentConsent(): UiText? =
    noConsent().takeIf { LocalCaptureOptInAndroid.current }
