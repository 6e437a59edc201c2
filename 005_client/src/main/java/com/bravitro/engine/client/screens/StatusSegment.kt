/*
 * Holds one piece of status text, with an optional tag and an error flag.
 */
package com.bravitro.engine.client.screens

data class StatusSegment(
    val text: String,
    val tag: String? = null,
    val error: Boolean = false,
)
