package com.bravitro.engine.client.auth

import com.bravitro.engine.client.strings.UiString

/**
 * An [IllegalStateException] tied to the [session] it concerns.
 */
internal class AuthStateException(
  val session: UiString,
  message: String,
) : IllegalStateException(message) {
}
