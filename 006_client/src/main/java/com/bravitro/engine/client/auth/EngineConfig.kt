package com.bravitro.engine.client.auth

import io.ktor.client.engine.HttpClientEngineConfig

// No-op.
fun HttpClientEngineConfig.configurePlatformEngine() {}

// No-op.
fun addListener(listener: () -> Unit) {}

// No-op.
fun addListener(listener: (String) -> Unit) {}

// No-op.
fun removeListener(listener: () -> Unit) {}

// No-op.
fun resetPlatformState() {}

// No-op.
suspend fun handleValue(value: String?) {}
