package com.bravitro.engine.api.session

import kotlinx.serialization.Serializable

/**
 * Response payload listing RPC sessions.
 *
 * @property sessions RPC sessions.
 */
@Serializable
public data class SessionRpcListResponse(
    public val sessions: List<SessionRpcInfo>,
)
