/*
 * Session-expiry exception whose message is resolved from the UI string table when it is
 * constructed.
 */
package com.bravitro.engine.client.net

import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString

class SessionExpiredException : Exception(StringResolver.resolve(UiString.AUTH_ERROR_SESSION_EXPIRED))
