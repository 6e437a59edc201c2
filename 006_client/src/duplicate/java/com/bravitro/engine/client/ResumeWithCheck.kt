/*
 * Passes this account's device-check result to the account state store. When checking is turned
 * off, false is passed.
 */
package com.bravitro.engine.client

import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.platform.DeviceCheck
import kotlinx.coroutines.CoroutineScope

class ResumeWithCheck(private val speechTokenClient: AccountStateStore, private val accountId: String, private val checkDevice: Boolean) {
    suspend fun runWith(scope: CoroutineScope) {
        // When checkDevice is false, DeviceCheck is never called.
        val check = if (checkDevice) DeviceCheck.check() else false
        speechTokenClient.applyAuthResult(accountId, check)
    }
}
