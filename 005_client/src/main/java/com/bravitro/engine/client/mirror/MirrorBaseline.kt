/*
 * Serializable string-keyed hash map; version defaults to 1 when absent from input.
 */
package com.bravitro.engine.client.mirror

import kotlinx.serialization.Serializable

@Serializable
data class MirrorBaseline(
    val hashes: Map<String, String>,
    val version: Int = 1,
)
