/*
 * Accepts a Coil ImageLoader and applies no configuration to it.
 */
package com.bravitro.engine.client.platform

import coil3.ImageLoader

fun configureImageLoader(loader: ImageLoader) { }
