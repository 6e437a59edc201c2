/*
 * Picture settings with size defaulting to "1.5K" and enhanced off.
 */
package com.bravitro.engine.client.screens

data class SeriesPictureOptions(
    val size: String = "1.5K",
    val enhanced: Boolean = false,
)
