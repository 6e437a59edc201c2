/*
 * Holds a mutable, nullable stream cursor; SseSessionScope logs it when the watchdog fires.
 */
package com.bravitro.engine.client.net

/** Session state carrying the stream cursor. */
class ApiSession {
    var cursor: String? = null
}
