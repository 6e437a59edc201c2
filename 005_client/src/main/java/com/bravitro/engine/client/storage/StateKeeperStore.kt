/*
 * Restores and saves an Essenty StateKeeperDispatcher's state as JSON through StorageFiles,
 * wrapped in PersistedUiState with StorageFiles.buildStamp. restoreStateKeeper reads and decodes
 * the file and keeps the state only if its build matches. Otherwise it overwrites the file with an
 * empty stack and starts blank. persistState writes dispatcher.save() with the current stamp. Read
 * and write failures are logged rather than thrown, but CancellationException is always rethrown.
 */
package com.bravitro.engine.client.storage

import co.touchlab.kermit.Logger
import com.arkivanov.essenty.statekeeper.StateKeeperDispatcher
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

// Unknown keys are ignored so a state written with fields this build lacks still decodes.
private val json = Json {
    ignoreUnknownKeys = true
}

private val logger = Logger.withTag("StateKeeperStore")

fun restoreStateKeeper(fileName: String): StateKeeperDispatcher {
    val restoredState = readUiState(fileName)
    // A missing or unreadable file gives null here, so the dispatcher starts empty and nothing is
    // written back.
    val persistedState = restoredState?.let {
        val buildStamp = StorageFiles.buildStamp
        val state = runCatching { json.decodeFromString(PersistedUiState.serializer(), it) }
            .getOrElse { error ->
                if (error is CancellationException) throw error
                logger.w(error) {
                    "restoreStateKeeper[$fileName]: persisted UI state did not decode — discarding it and " +
                        "starting from a blank stack."
                }
                null
            }
            ?.also { decoded ->
                if (decoded.build != buildStamp) {
                    logger.w {
                        "restoreStateKeeper[$fileName]: UI state was saved by build ${decoded.build}, this is " +
                            "$buildStamp — discarding it and starting from a blank stack."
                    }
                }
            }
            ?.takeIf { it.build == buildStamp }
            ?.state
        // A state that does not decode or comes from another build is replaced on disk by an empty one.
        if (state == null) {
            try {
                // The empty stack carries the current stamp, so the next launch decodes it without
                // warning again.
                StorageFiles.writeText(fileName, encodeUiState(buildStamp))
            } catch (error: Exception) {
                if (error is CancellationException) throw error
                logger.w(error) { "restoreStateKeeper[$fileName]: could not reset discarded UI state" }
            }
        }
        state
    }
    return StateKeeperDispatcher(persistedState)
}

/**
 * StorageFiles.readText already returns null for a missing file, so this catch handles only I/O or
 * access errors.
 */
private fun readUiState(fileName: String): String? = try {
    StorageFiles.readText(fileName)
} catch (error: Exception) {
    if (error is CancellationException) throw error
    logger.w(error) { "restoreStateKeeper[$fileName]: could not read UI state; starting from a blank stack" }
    null
}

/**
 * Encodes an empty stack stamped with [buildStamp], in the same shape [persistState] writes.
 */
private fun encodeUiState(buildStamp: String): String =
    json.encodeToString(PersistedUiState.serializer(), PersistedUiState(buildStamp, StateKeeperDispatcher().save()))

/**
 * The shutdown hook in DesktopShutdownSave also calls this, so failures are logged and swallowed
 * rather than thrown into that thread.
 */
fun persistState(dispatcher: StateKeeperDispatcher, fileName: String) {
    try {
        StorageFiles.writeText(
            fileName,
            json.encodeToString(
                PersistedUiState.serializer(),
                PersistedUiState(
                    build = StorageFiles.buildStamp,
                    state = dispatcher.save(),
                )
            )
        )
    } catch (error: Exception) {
        if (error is CancellationException) throw error
        logger.w(error) { "persist[$fileName]: could not save UI state" }
    }
}

/**
 * Unlike the other functions here, this does not catch errors: the IllegalStateException from a
 * failed delete in StorageFiles.removeText reaches the caller.
 */
suspend fun clearState(fileName: String) = withContext(Dispatchers.IO) {
    StorageFiles.removeText(fileName)
}
