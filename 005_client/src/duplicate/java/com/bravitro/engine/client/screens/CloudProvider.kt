package com.bravitro.engine.client.screens

/**
 * Cloud providers.
 */
enum class CloudProvider { GOOGLE_DRIVE, ICLOUD }
