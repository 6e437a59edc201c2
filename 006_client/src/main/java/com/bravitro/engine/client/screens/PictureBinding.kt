package com.bravitro.engine.client.screens

import com.bravitro.engine.api.image.PictureRole

/**
 * Picture roles by ID, a callback for role changes, and a loader for picture bytes.
 */
class PictureBinding(
    val roles: Map<String, PictureRole>,
    val onRole: (String, PictureRole) -> Unit,
    val load: suspend (String) -> ByteArray?,
)
