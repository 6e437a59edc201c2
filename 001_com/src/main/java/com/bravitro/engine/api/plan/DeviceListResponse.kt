/*
 * Serializable device list whose count defaults to the list size when omitted.
 */
package com.bravitro.engine.api.plan

import kotlinx.serialization.Serializable

@Serializable
data class DeviceListResponse(
    val devices: List<DeviceDto> = emptyList(),
    val count: Int = devices.size,
)
