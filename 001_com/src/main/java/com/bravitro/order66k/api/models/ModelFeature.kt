/*
 * Enumerates four features: vision, reasoning, verbosity and streaming, with no attached values.
 */
package com.bravitro.order66k.api.models

enum class ModelFeature {
    VISION,
    REASONING,
    VERBOSITY,
    STREAMING
}
