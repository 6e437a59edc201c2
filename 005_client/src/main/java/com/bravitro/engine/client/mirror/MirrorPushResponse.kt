package com.bravitro.engine.client.mirror

import com.bravitro.engine.api.workspace.MirrorManifestEntry
import kotlinx.serialization.Serializable

/** Answer of `/sessions/{id}/mirror/push`: the files the mirror took from the push. */
@Serializable
data class MirrorPushResponse(
    val files: List<MirrorManifestEntry> = emptyList(),
)
