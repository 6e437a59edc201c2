package com.bravitro.engine.client.screens

import com.bravitro.engine.client.auth.DeviceIdentity
import com.bravitro.engine.client.auth.DeviceRegistrar

/**
 * The other-device entry of a project bound on device [deviceId]: null when the project names no
 * device or names one this device registered as. Without a device identity on this platform,
 * [onError] is told and the folder stays ungated (null).
 */
internal fun fetchProjectEntry(deviceId: String?, onError: (Throwable) -> Unit): OtherDeviceFiles? {
    runCatching { DeviceIdentity.publicKeyEncoded() }.onFailure {
        onError(it)
        return null
    }
    return deviceId?.takeUnless(DeviceRegistrar::isThisDevice)?.let { OtherDeviceFiles(it, null) }
}
