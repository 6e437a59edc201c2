package com.bravitro.engine.client.screens

import androidx.compose.runtime.Immutable
import kotlinx.serialization.Serializable

/**
 * Where an artifact's content is stored and whether it reached the project.
 */
@Serializable
@Immutable
enum class ArtifactStorageStatus {
    /**
     * Default when the storage location or sync outcome has not been determined.
     */
    Unknown,
    SavedToProject,
    RemoteNotSynced,
    SyncedToProject,
    ServerExpired,
    SyncFailed,
    LocalSaveFailed,
}
