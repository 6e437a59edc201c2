/*
 * Holds font sizes in sp for five text roles plus a font family, serialized under snake_case
 * names.
 */
package com.bravitro.engine.api.client

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so keys missing from the input decode to those values.
 */
@Serializable
data class TypographySpec(
    @SerialName("display_size_sp")   val displaySizeSp: Float  = 57f,
    @SerialName("headline_size_sp")  val headlineSizeSp: Float = 32f,
    @SerialName("title_size_sp")     val titleSizeSp: Float    = 22f,
    @SerialName("body_size_sp")      val bodySizeSp: Float     = 16f,
    @SerialName("label_size_sp")     val labelSizeSp: Float    = 14f,
    @SerialName("font_family")       val fontFamily: String    = "default",
)
