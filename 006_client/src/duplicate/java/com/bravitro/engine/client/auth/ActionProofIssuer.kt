/*
 * Builds a destructive-action proof by binding plan, action kind and subject with a timestamp and
 * a fresh nonce into a payload that the device key signs.
 */
package com.bravitro.engine.client.auth

import com.bravitro.engine.api.plan.DestructiveActionProof
import com.bravitro.engine.api.plan.ProofSigner
import kotlin.time.Clock
import kotlin.uuid.Uuid

/** Assembles a [DestructiveActionProof] for the given action, signed with the device key. */
suspend fun issueProof(planId: String, actionKind: String, subject: String): DestructiveActionProof {
    val issuedAt = Clock.System.now().epochSeconds
    val nonce = Uuid.random().toString()
    // Reusing issuedAt and nonce below keeps the signature over exactly the values the proof
    // carries.
    val payload = ProofSigner.payload(planId, actionKind, subject, issuedAt, nonce)
    return DestructiveActionProof(
        deviceFingerprint = FingerprintSource.fingerprint(),
        issuedAt = issuedAt,
        nonce = nonce,
        signature = SerializedRunner.loadKeyFor(payload),
    )
}
