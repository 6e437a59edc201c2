package com.bravitro.engine.api.image

import kotlinx.serialization.Serializable

/**
 * A reference row: a path + its [PictureRole] + the optional `chosen` flag.
 */
@Serializable
public data class PictureReferenceRole(
    public val path: String,
    public val role: PictureRole,
    public val chosen: Boolean = false,
)
