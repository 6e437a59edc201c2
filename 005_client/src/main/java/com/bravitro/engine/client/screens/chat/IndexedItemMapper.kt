/*
 * Applies transform to the item at a list index.
 */
package com.bravitro.engine.client.screens.chat

class IndexedItemMapper(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * An out-of-range index throws before transform runs.
     */
    override fun invoke(index: Int): Any? = transform(items[index])
}
