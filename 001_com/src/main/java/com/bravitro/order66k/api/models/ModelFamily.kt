/*
 * Serializable set of model families with one value, DEEPINFRA.
 */
package com.bravitro.order66k.api.models

import kotlinx.serialization.Serializable

@Serializable
enum class ModelFamily {
    DEEPINFRA
}
