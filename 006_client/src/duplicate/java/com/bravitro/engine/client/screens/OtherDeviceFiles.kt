package com.bravitro.engine.client.screens

/**
 * Files on another device: the device's id and an optional display label.
 */
data class OtherDeviceFiles(val deviceId: String, val deviceLabel: String?)
