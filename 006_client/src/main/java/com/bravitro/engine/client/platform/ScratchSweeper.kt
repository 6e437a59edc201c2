package com.bravitro.engine.client.platform

import com.bravitro.engine.client.screens.PickSource
import io.github.vinceglb.filekit.PlatformFile

/** Sweeps leftover scratch files; there is nothing to sweep on this platform. */
suspend fun sweepScratch() {
}

/** Per-file sweep for a [file] picked from [source]; does nothing on this platform. */
internal suspend fun sweepFile(source: PickSource, file: PlatformFile) {
}
