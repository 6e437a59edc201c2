/*
 * Wraps a single DestructiveActionProof in a request body that kotlinx.serialization can
 * serialize.
 */
package com.bravitro.engine.api.session

import com.bravitro.engine.api.plan.DestructiveActionProof
import kotlinx.serialization.Serializable

@Serializable
data class SessionDeleteRequest(val proof: DestructiveActionProof)
