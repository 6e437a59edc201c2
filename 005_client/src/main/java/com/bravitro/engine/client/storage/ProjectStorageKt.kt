package com.bravitro.engine.client.storage

import java.io.File

// Project folder lookup and validation of paths against it.
fun moveIntoProject(sourcePath: String, projectPath: String) {
    // Both sides are compared as canonical paths, so symlinks and ".." segments cannot disguise
    // the source location.
    requireFolderInAccount(File(sourcePath).canonicalPath, projectDir().canonicalPath, projectPath)
}

fun getProjectDir(): File = projectDir()

private fun projectDir(): File = DesktopPaths.projectsRoot
