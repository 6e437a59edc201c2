/*
 * Holds a AccountStateStore so the secondary check can run later as a suspending call that returns
 * probeBusinessGet's Boolean result unchanged.
 */
package com.bravitro.engine.client.nav

import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.screens.settings.probeBusinessGet

/** Runs [probeBusinessGet] with [client]. */
internal class CheckSecondaryLambda(private val client: AccountStateStore) {
    suspend fun checkSecondary(): Boolean = probeBusinessGet(client)
}
