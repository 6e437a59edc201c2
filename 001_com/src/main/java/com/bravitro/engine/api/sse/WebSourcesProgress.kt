package com.bravitro.engine.api.sse

import kotlinx.serialization.Serializable

/**
 * Missing fields decode to their defaults, so a payload with no counts reads as zero searched,
 * zero read and no sites.
 */
@Serializable
data class WebSourcesProgress(
    val searched: Int = 0,
    val read: Int = 0,
    val sites: List<WebSite> = emptyList(),
) {
    /** True once at least one site has been read. */
    val reading: Boolean get() = read > 0

    /** The read count once reading has started, else the searched count. */
    val count: Int get() = if (reading) read else searched

    companion object { const val MAX_SITES = 24 }
}
