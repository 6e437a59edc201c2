/*
 * Serializable command outcome whose four fields all default to null, so any may be absent.
 */
package com.bravitro.engine.api.command

import kotlinx.serialization.Serializable

@Serializable
data class CommandExecuteResult(
    val result: String? = null,
    val error: String? = null,
    val status: String? = null,
    val redirect: IntentRedirect? = null,
)
