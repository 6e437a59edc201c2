/*
 * Raised when a Turnstile challenge times out or is failed through its token.
 */
package com.bravitro.engine.client.auth

class TurnstileException(message: String) : IllegalStateException(message)
