package com.bravitro.engine.api.session

import kotlinx.serialization.Serializable

/** Task record with its id, title and status. */
@Serializable
data class RecoverTaskDto(
    val id: String,
    val title: String,
    val status: String,
)
