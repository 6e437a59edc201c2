package com.bravitro.engine.client.platform

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.attribute.PosixFilePermissions
import kotlinx.coroutines.CoroutineScope

/** Creates a temp directory for image exports that only the owner can read, write or enter. */
internal class TempDirectoryCreator : suspend (CoroutineScope) -> Path {
    /**
     * The "rwx------" attribute is applied at creation, so the directory is never briefly open to
     * other users; the scope argument is not used.
     */
    override suspend fun invoke(scope: CoroutineScope): Path =
        Files.createTempDirectory(
            "image-export-",
            PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rwx------")),
        )
}
