/*
 * Serializable record of an indexed point text tied to a firstLine–lastLine range.
 */
package com.bravitro.order66k.api.models

import kotlinx.serialization.Serializable

@Serializable
data class OpenPoint(
    val index: Int,
    val point: String,
    val firstLine: Int,
    val lastLine: Int
)
