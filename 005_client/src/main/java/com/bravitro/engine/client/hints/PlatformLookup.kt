/*
 * Wraps one client probe as a no-argument suspend function, passing the nullable body through and
 * returning its result.
 */
package com.bravitro.engine.client.hints

import com.bravitro.engine.client.platform.TokenRefresher
import com.bravitro.engine.client.platform.LocalModelAvailability

internal class PlatformLookup(
    private val client: TokenRefresher,
    private val body: String?
) : suspend () -> LocalModelAvailability? {
    override suspend fun invoke(): LocalModelAvailability? = client.probe(body)
}
