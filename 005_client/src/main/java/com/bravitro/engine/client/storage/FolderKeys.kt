package com.bravitro.engine.client.storage

/** The form in which folder paths are stored and compared. */
fun encodeKey(folder: String): String = DesktopPaths.remapLegacyPath(folder)
