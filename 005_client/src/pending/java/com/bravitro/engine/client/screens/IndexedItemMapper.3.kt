package com.bravitro.engine.client.screens

class IndexedItemMapper<T, R>(private val block: (Int, T) -> R, private val items: List<T>) : (Int) -> R {
    /**
     * Looks up items[i] and passes both index and item to block; an out-of-range i throws.
     */
    override fun invoke(i: Int) = block(i, items[i])
}
