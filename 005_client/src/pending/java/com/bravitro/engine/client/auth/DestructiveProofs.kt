package com.bravitro.engine.client.auth

import com.bravitro.engine.api.plan.DestructiveActionProof
import com.bravitro.engine.api.plan.canonicalProofBytes
import kotlin.time.Clock
import kotlin.uuid.Uuid

/**
 * Builds a [DestructiveActionProof] for an action: a fresh timestamp and
 * nonce, the session key, and the value derived from the canonical proof
 * bytes of the plan, action, payload, timestamp and nonce.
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
        sessionKey = SessionKeyProvider.deriveSessionKey(),
        timestamp = timestamp,
        nonce = nonce,
        value = LockedValueDeriver.deriveValue(value),
    )
}
