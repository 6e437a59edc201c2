/*
 * Holds optional per-request workflow settings for kotlinx.serialization, with custom serializers
 * for effort and local hint and snake_case JSON keys for three fields.
 */
package com.bravitro.engine.api.workflow

import com.bravitro.engine.api.localmodel.LocalHint
import com.bravitro.engine.api.localmodel.LocalHintSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so JSON missing any key still decodes: fresh becomes false and the
 * rest null.
 */
@Serializable
data class WorkflowModifiers(
    @Serializable(with = EffortLevel.EffortLevelSerializer::class)
    val effort: EffortLevel? = null,
    val language: String? = null,
    @SerialName("time_zone") val timeZone: String? = null,
    val country: String? = null,
    val fresh: Boolean = false,
    @SerialName("local_hint")
    @Serializable(with = LocalHintSerializer::class)
    val localHint: LocalHint? = null,
    @SerialName("device_country") val deviceCountry: String? = null
)
