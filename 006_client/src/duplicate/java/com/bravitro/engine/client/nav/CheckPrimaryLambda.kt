/*
 * Holds a AccountStateStore so the primary check can run later as a suspending call that returns
 * probeMemoryList's Boolean result.
 */
package com.bravitro.engine.client.nav

import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.screens.settings.probeMemoryList

/** Runs [probeMemoryList] with [client]. */
internal class CheckPrimaryLambda(private val client: AccountStateStore) {
    suspend fun checkPrimary(): Boolean = probeMemoryList(client)
}
