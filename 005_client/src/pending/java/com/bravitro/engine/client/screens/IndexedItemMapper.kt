package com.bravitro.engine.client.screens

class IndexedItemMapper(private val transform: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    /**
     * An out-of-range i throws IndexOutOfBoundsException from items.
     */
    fun mapItem(i: Int): Any? = transform(items[i])

    override fun invoke(i: Int): Any? = mapItem(i)
}
