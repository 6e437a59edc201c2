package com.bravitro.engine.client.screens

/**
 * One other device's section of the aggregated Files screen.
 *
 * @property deviceId The owning device.
 * @property deviceLabel The display label for that device, or null when there is none.
 */
public data class OtherDeviceFiles(
    val deviceId: String,
    val deviceLabel: String?,
)
