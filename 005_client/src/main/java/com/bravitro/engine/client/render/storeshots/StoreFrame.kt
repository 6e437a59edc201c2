/*
 * Describes one frame: its device ids, a screen, an optional fixture and anchor with position
 * settings, an optional run, and its StoreCard list.
 */
package com.bravitro.engine.client.render.storeshots

data class StoreFrame(
    val id: String, val devices: List<String>, val screen: String,
    val fixture: String?, val anchor: String?,
    val anchorAt: Float? = null,
    // Per-device anchorAt.
    val anchorAtOn: Map<String, Float> = emptyMap(),
    val anchorLast: Boolean = false,
    val run: Int? = null,
    val cards: List<StoreCard> = emptyList(),
)
