/*
 * Describes one entry of a StoreFrame's cards list; only tag and role are required.
 */
package com.bravitro.engine.client.render.storeshots

data class StoreCard(
    val tag: String, val role: String, val index: Int = 0,
    val radiusDp: Float? = null,
    val pendingTag: String? = null,
    val maxLines: Int? = null,
)
