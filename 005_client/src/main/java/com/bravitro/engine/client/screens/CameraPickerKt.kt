package com.bravitro.engine.client.screens

import io.github.vinceglb.filekit.PlatformFile

var _default_value = false
    private set

val isDesktopPicker = true

/**
 * Always throws, so callers must check isDesktopPicker before offering the camera.
 */
suspend fun pickCameraImage(): PlatformFile? = error("The desktop client has no camera picker")

/** The camera is offered only where a camera picker is. */
internal val cameraEnabled: Boolean get() = !isDesktopPicker

/** The desktop's file picker filters by the supported types. */
internal fun desktopMode(): Boolean = isDesktopPicker
