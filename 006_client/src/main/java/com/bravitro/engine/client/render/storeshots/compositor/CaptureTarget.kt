package com.bravitro.engine.client.render.storeshots.compositor

/**
 * Which output profile a capture feeds.
 */
public enum class CaptureTarget { STORE, SITE }
