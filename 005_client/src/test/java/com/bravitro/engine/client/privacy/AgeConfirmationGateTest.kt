/*
 * Builds AgeConfirmationGate over in-memory settings with an unconfined scope, a recorder that
 * collects each claim, a claim factory and a sign-out counter. The first test follows a sign-in
 * with no stored pass: the gate holds with confirm enabled and sends nothing. resumePending then
 * records the claim and stores the pass. The second test makes the recorder throw the age-hold
 * ApiException and checks that the pass is removed, the refusal time stored and the user signed
 * out.
 */
package com.bravitro.engine.client.privacy

import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.profile.AgeConfirmationClaim
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.screens.AgeConfirmation
import com.russhwolf.settings.PropertiesSettings
import java.util.Properties
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/** The age rule after sign-in: no stored pass holds the sign-in until answered; a daemon hold forgets the pass and signs out. */
class AgeConfirmationGateTest {
    private val settings = PropertiesSettings(Properties())
    private val sent = mutableListOf<AgeConfirmationClaim>()
    private var signedOut = 0

    /**
     * Unconfined runs work the gate launches at once in the calling thread, so the asserts after
     * each call see its result. The factory puts the reason in source and the answer in oldEnough.
     */
    private fun gate(owner: String, record: suspend (AgeConfirmationClaim) -> Unit = { sent += it }) = AgeConfirmationGate(
        settings, { owner }, CoroutineScope(Dispatchers.Unconfined), record,
        { reason, answered -> AgeConfirmationClaim(oldEnough = answered, appVersion = "1.0.0", source = reason) },
        { signedOut++ },
    )

    @Test
    fun aSignInWithoutAPassIsHeldUntilAnsweredThenRecordedDirectly() = runBlocking {
        val gate = gate("p-1")
        // These fresh settings hold no pass, so the gate holds instead of recording.
        gate.recordPass("p-1", confirmed = false)
        assertTrue(gate.holdFlow.value)
        assertTrue(gate.confirmEnabled.value)
        assertTrue(sent.isEmpty())

        // Records the held claim with reason asked-after-sign-in and stores the pass, which lifts
        // the hold and disables confirm.
        gate.resumePending()
        assertEquals(listOf("asked-after-sign-in"), sent.map { it.source })
        assertTrue(AgeConfirmation.hasPass(settings))
        assertFalse(gate.holdFlow.value)
        assertFalse(gate.confirmEnabled.value)

        // With the pass stored, the next sign-in is recorded without a hold.
        gate.recordPass("p-1", confirmed = false)
        assertFalse(gate.holdFlow.value)
        assertEquals(listOf("asked-after-sign-in", "sign-in"), sent.map { it.source })
        assertEquals(0, signedOut)
    }

    @Test
    fun aDaemonHoldForgetsThePassAndSignsOut() = runBlocking {
        AgeConfirmation.setPass(settings, true)
        // The recorder throws the daemon's age-hold error for any claim.
        val gate = gate("p-2") { throw ApiException(ErrorCode.ERR_AGE_HOLD, 403, ErrorCode.ERR_AGE_HOLD.rpcCode, "held") }
        gate.recordPass("p-2", confirmed = false)
        assertFalse(AgeConfirmation.hasPass(settings))
        assertTrue(gate.refusedFlow.value)
        // The sheet stays up with the refusal; there is nothing left to confirm.
        assertTrue(gate.holdFlow.value)
        assertFalse(gate.confirmEnabled.value)
        assertEquals(1, signedOut)
        // Any positive millisecond value under sign_in.age_refused_at_ms passes.
        assertTrue(settings.getLong("sign_in.age_refused_at_ms", 0L) > 0L)
    }
}
