package com.bravitro.engine.client.render.storeshots.compositor

import java.io.File

/** A composite shot and the file it was written to. */
internal data class Written(
    val shot: Shot,
    val file: File,
)
