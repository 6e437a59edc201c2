package com.bravitro.engine.client.screens

/**
 * Passes index and item to block; an out-of-range index throws from items.
 */
class IndexedItemMapper<T, R>(private val block: (Int, T) -> R, private val items: List<T>) : (Int) -> R {
    /** For a transform of the item alone. */
    constructor(transform: (T) -> R, items: List<T>) : this({ _, item -> transform(item) }, items)

    /**
     * An out-of-range i throws IndexOutOfBoundsException from items.
     */
    fun mapItem(i: Int): R = block(i, items[i])
    override fun invoke(i: Int): R = mapItem(i)
}
