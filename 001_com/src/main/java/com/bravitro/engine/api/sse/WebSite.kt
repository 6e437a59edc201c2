package com.bravitro.engine.api.sse

import kotlinx.serialization.Serializable

/** One cited website: its host and an optional icon. */
@Serializable
data class WebSite(val host: String, val icon: String? = null)
