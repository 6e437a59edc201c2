package com.bravitro.engine.client.screens

/**
 * Passes index and item to transform; an out-of-range index throws from items.
 */
class IndexedItemMapper(
    private val transform: (Int, Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = transform(index, items[index])
}
