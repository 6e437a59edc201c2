package com.bravitro.engine.client.render.storeshots

/**
 * Where one card landed on the shared canvas: rows [top]..[bottom], with optional row markers,
 * a flag for a gap before it, and the [CardPiece]s it is assembled from, if any.
 */
internal data class CardSlice(
    val top: Int,
    val bottom: Int,
    val fadeFrom: Int?,
    val contentEnd: Int? = null,
    val contentStart: Int? = null,
    val bgRow: Int? = null,
    val gapBefore: Boolean = false,
    val pieces: List<CardPiece>? = null,
)
