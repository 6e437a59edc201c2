package com.bravitro.engine.api.image

import com.bravitro.engine.api.media.MediaGenerationState
import com.bravitro.engine.api.media.MediaNotice
import com.bravitro.engine.api.media.MediaNoticeSerializer

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One scene's frame of a series. [operationId] is the operation that rendered it.
 */
@Serializable
data class SeriesFrame(
    val scene: String,
    val revision: Int,
    @SerialName("operation_id")
    val operationId: String,
    val state: MediaGenerationState? = null,
    // Decoded and encoded through a dedicated serializer.
    @Serializable(with = MediaNoticeSerializer::class)
    val notice: MediaNotice? = null,
    /**
     * Whether the frame is toned. Optional on the wire, default false.
     */
    val toned: Boolean = false,
)
