/*
 * Serializable status holding an optional series job, which decodes to null when missing.
 */
package com.bravitro.engine.api.image

import kotlinx.serialization.Serializable

@Serializable
data class SeriesStatus(
    val job: SeriesJob? = null,
) {
    companion object
}
