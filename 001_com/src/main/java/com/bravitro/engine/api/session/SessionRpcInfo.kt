/*
 * Serializable session record whose model and label are nullable without defaults.
 */
package com.bravitro.engine.api.session

import kotlinx.serialization.Serializable

@Serializable
data class SessionRpcInfo(
    val id: String,
    val started: String,
    val model: String?,
    val label: String?,
)
