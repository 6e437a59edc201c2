/*
 * Serializable AFK status; a payload without a mode field decodes as "present".
 */
package com.bravitro.engine.api.afk

import kotlinx.serialization.Serializable

@Serializable
data class AfkStatusDto(val mode: String = "present")
