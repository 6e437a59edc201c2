package com.bravitro.engine.client.net

import com.bravitro.engine.client.strings.DefaultStrings
import com.bravitro.engine.client.strings.UiText

/** Thrown when the session has expired. */
class SessionExpiredException : Exception(DefaultStrings[UiText.AUTH_ERROR_SESSION_EXPIRED])
