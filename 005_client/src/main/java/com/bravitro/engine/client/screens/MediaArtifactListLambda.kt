package com.bravitro.engine.client.screens

import com.bravitro.engine.api.media.MediaArtifact

/** Suspend supplier that returns a pre-computed media artifact list. */
internal class MediaArtifactListLambda(private val artifacts: List<MediaArtifact>) : suspend () -> List<MediaArtifact> {
    /**
     * Returns the same list on every call; nothing is recomputed or copied when invoked.
     */
    override suspend fun invoke(): List<MediaArtifact> = artifacts
}
