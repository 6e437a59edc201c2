package com.bravitro.engine.client.screens

import io.github.vinceglb.filekit.PlatformFile

/** Whether the camera option belongs in the upload source picker on this platform. */
internal val isEnabled: Boolean = false

/**
 * Kept apart from isEnabled; the two flags can differ, as here.
 */
internal val isSupported: Boolean = true

/**
 * Camera capture. The desktop client has no camera picker, so this always fails.
 */
internal suspend fun pickFromCamera(): PlatformFile? =
    error("The desktop client has no camera picker")
