package com.bravitro.engine.client.render.storeshots

/**
 * One piece of a card: the range [from]..[to] placed at [at], for the line starting at [lineTop].
 */
internal data class CardPiece(val lineTop: Int, val from: Float, val to: Float, val at: Float)
