package com.bravitro.engine.client.nav

import java.io.File

/** The one-string file reference a local-file route carries: a path on this machine. */
internal object FilePaths {
    fun join(parent: String, child: String): String = File(parent, child).path

    fun absolutePath(ref: String): String = File(ref).absolutePath

    fun fileName(ref: String): String = File(ref).name
}
