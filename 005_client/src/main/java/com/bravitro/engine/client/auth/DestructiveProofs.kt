package com.bravitro.engine.client.auth

import com.bravitro.engine.api.plan.DestructiveActionProof
import com.bravitro.engine.api.plan.canonicalProofBytes
import kotlin.time.Clock
import kotlin.uuid.Uuid

/** The proof a destructive call carries, from the device registered for the account. */
object DestructiveProofs {
    suspend fun issueProof(action: String, subjectId: String, accountId: String): DestructiveActionProof =
        issueDestructiveProof(action, subjectId, accountId)
}

/**
 * Builds a [DestructiveActionProof] for an action: a fresh timestamp and
 * nonce, the device id registered for the account ([payload]), and the device
 * key's signature over the canonical proof bytes of the plan, action, payload,
 * timestamp and nonce.
 */
suspend fun issueDestructiveProof(
    planId: String,
    actionName: String,
    payload: String,
): DestructiveActionProof {
    // Whole seconds since the epoch; the same value is signed and sent, so both must come from
    // this one reading.
    val timestamp = Clock.System.now().epochSeconds
    // A new random nonce per call makes two proofs for the same action within one second still
    // differ.
    val nonce = Uuid.random().toString()
    // These bytes fix the plan, action, payload, timestamp and nonce; changing any of them after
    // derivation breaks the match.
    val value = canonicalProofBytes(planId, actionName, payload, timestamp, nonce)
    return DestructiveActionProof(
        deviceId = checkNotNull(DeviceRegistrar.deviceId(payload)) { "this device is not registered for the account" },
        issuedAtEpochSeconds = timestamp,
        nonce = nonce,
        signature = DeviceIdentity.sign(value),
    )
}
