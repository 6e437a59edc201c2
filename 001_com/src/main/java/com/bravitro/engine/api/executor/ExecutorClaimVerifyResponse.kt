/*
 * Serializable reply holding a single boolean, claimed, serialized under that same name.
 */
package com.bravitro.engine.api.executor

import kotlinx.serialization.Serializable

@Serializable
data class ExecutorClaimVerifyResponse(val claimed: Boolean)
