/*
 * Serializable input, output and explanation strings; any field missing from input decodes as
 * empty.
 */
package com.bravitro.order66k.api.models

import kotlinx.serialization.Serializable

@Serializable
data class ProblemExample(
    val input: String = "",
    val output: String = "",
    val explanation: String = "",
)
