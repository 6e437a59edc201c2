package com.bravitro.engine.api.image

import kotlinx.serialization.Serializable

/** One character of a series, with its id, name and look. */
@Serializable
data class SeriesCastMember(val id: String, val name: String, val look: String)
