package com.bravitro.engine.api.workspace

/** The type check a mirrored path goes through before it enters the manifest. */
object PathFilter {
    /** True when [path] is a type the workspace cannot import; in [WorkspaceMode.Freeplay] no path is. */
    fun isUnsupported(path: String, mode: WorkspaceMode): Boolean =
        mode != WorkspaceMode.Freeplay && !WorkspaceFileTypes.isSupported(path)
}
