package com.bravitro.engine.api.client

import kotlinx.serialization.Serializable

/** Theme token key. */
@Serializable
data class ThemeTokenKey(val value: String)
