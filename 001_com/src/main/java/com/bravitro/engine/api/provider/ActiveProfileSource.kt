/*
 * Lists the origins an active profile can be reported from, as a serializable enum.
 */
package com.bravitro.engine.api.provider

import kotlinx.serialization.Serializable

@Serializable
enum class ActiveProfileSource { CONFIG, ENV, RUNTIME, PERSISTED, DEFAULT }
