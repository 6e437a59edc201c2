/*
 * Wraps one string token key, serialized as an object with a single value field.
 */
package com.bravitro.engine.api.client

import kotlinx.serialization.Serializable

@Serializable
data class ThemeTokenKey(val value: String)
