package com.bravitro.engine.api.plan

/**
 * The bytes a device signs for a [DestructiveActionProof]: a version header line, then plan, action,
 * subject, issue time and nonce, each on its own line as `<UTF-8 byte length>:<value>` (the layout of
 * [buildPayload]), so no field can run into the next.
 */
fun canonicalProofBytes(planId: String, action: String, subject: String, issuedAt: Long, nonce: String): ByteArray =
    buildString {
        append("destructive-action-proof-v1\n")
        listOf(planId, action, subject, issuedAt.toString(), nonce).forEach {
            append(it.encodeToByteArray().size).append(':').append(it).append('\n')
        }
    }.encodeToByteArray()
