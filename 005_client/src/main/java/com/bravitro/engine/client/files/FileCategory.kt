package com.bravitro.engine.client.files

/**
 * Visibility classification for a workspace file.
 *
 * Determines whether a file is surfaced to the user as a deliverable artifact
 * or retained as a system/side-effect file.
 */
enum class FileCategory {
    /**
     * User-facing deliverable.
     */
    DELIVERABLE,

    /**
     * System / side-effect file not presented as a deliverable.
     */
    SYSTEM,
}
