package com.bravitro.engine.client.screens

/** Applies the function to the item at the given index. */
class IndexedMapper(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Indexes directly, so an index outside items throws.
     */
    override fun invoke(index: Int): Any? = transform(items[index])
}
