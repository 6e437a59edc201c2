package com.bravitro.engine.client.render.storeshots.compositor

import java.io.File

/**
 * One written composed shot and the file it was written to.
 *
 * @property shot The composed shot.
 * @property file The file written for the shot.
 */
internal data class WrittenShot(
    val shot: Shot,
    val file: File,
) {
    /**
     * Replaces the generated data-class text so log lines read "Written(...)".
     */
    override fun toString(): String = "Written(shot=$shot, file=$file)"
}
