package com.bravitro.engine.client.platform

import coil3.ImageLoader

/**
 * Configures the Coil [ImageLoader] for the current platform.
 * Nothing needs configuring here.
 */
fun configure(loader: ImageLoader) {
}
