package com.bravitro.engine.client.platform

import com.bravitro.engine.client.screens.ImageSource
import io.github.vinceglb.filekit.PlatformFile

/** Nothing to prepare on this platform. */
suspend fun prepareScratchFile(imageSource: ImageSource, file: PlatformFile) {
}

/** Nothing to sweep on this platform. */
suspend fun sweepLeftoverCopies() = Unit
