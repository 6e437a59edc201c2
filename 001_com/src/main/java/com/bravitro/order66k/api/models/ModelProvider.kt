/*
 * Serializable provider enum whose only value is DEEPINFRA.
 */
package com.bravitro.order66k.api.models

import kotlinx.serialization.Serializable

@Serializable
enum class ModelProvider {
    DEEPINFRA
}
