package com.bravitro.engine.client.screens

/**
 * What the chat's files drawer asks of the session behind it: the chat's folder and the actions its
 * file rows hand on.
 */
interface ArtifactScreenController {
    /** The chat's folder on this device; null when it has none. */
    fun workspacePath(): String?

    /** Opens the chat's file [path]. */
    fun openFile(path: String)

    /** Uploads the chat's file [path] to the server now. */
    fun uploadNow(path: String)

    /** Attaches the chat's file [path] to the next message. */
    fun attachFile(path: String)

    /** Removes the chat's file [path] from its files (the server copy); [deleteLocal] deletes the copy on this device too. */
    fun removeFile(path: String, deleteLocal: Boolean)

    /** The session's song player whose job a media row plays; null when none is open. */
    val audioSink: SongAudioManager?

    /** The session's picture controller a picture row cancels its job through; null when the session has none. */
    val imageComponent: ImageGenerationController?
}
