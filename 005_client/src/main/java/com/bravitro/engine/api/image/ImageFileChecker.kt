package com.bravitro.engine.api.image

import com.bravitro.engine.api.workspace.WorkspaceFileTypes

/** Which picked names are pictures that are attached as they are. */
object ImageFileChecker {
    /** The picture extensions, in a fixed order, for the picker's type filter. */
    fun imageExtensions(): List<String> = WorkspaceFileTypes.imageExtensions.sorted()

    fun isSupportedImage(name: String): Boolean = WorkspaceFileTypes.extensionOf(name) in WorkspaceFileTypes.imageExtensions
}
