package com.bravitro.engine.client.auth

import com.sun.jna.Native

private const val ERR_SUCCESS = 0
/**
 * These mirror errSecSuccess and errSecItemNotFound from the Security framework.
 */
private const val ERR_ITEM_NOT_FOUND = -25300

// Lazy so non-macOS platforms never attempt to load the "Security" library.
private val framework = lazy {
    // Loading fails on platforms without the Security framework, surfacing on first access.
    Native.load("Security", SecurityFramework::class.java)
}

/** The Security framework bindings. Only valid (and safe to link) on macOS. */
val securityFramework: SecurityFramework get() = framework.value
