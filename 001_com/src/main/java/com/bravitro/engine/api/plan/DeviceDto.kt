package com.bravitro.engine.api.plan

import kotlinx.serialization.Serializable

/** A registered device, as the daemon returns it after [DeviceRegisterRequest]. */
@Serializable
data class DeviceDto(
    val id: String,
    val label: String = "",
    val platform: String = "",
)
