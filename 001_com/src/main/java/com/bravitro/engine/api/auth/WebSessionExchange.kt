package com.bravitro.engine.api.auth

import kotlinx.serialization.Serializable

/** Body of POST [WebSessionConfig.WEB_SESSION_PATH]: trades the bearer token for the session cookie. */
@Serializable
data class WebSessionExchange(
    val sharedComputer: Boolean = false,
)
