package com.bravitro.engine.client.screens

/** Why a remote document cannot be shown. */
sealed interface ArtifactAvailability {
    /**
     * Only the expired case carries a message to show the user.
     */
    data class Expired(val message: String) : ArtifactAvailability
    data object NeverStored : ArtifactAvailability
    data object Unreachable : ArtifactAvailability
}
