package com.bravitro.engine.client.gallery

/**
 * Maps a list index to the result of [transform] applied to the item
 * at that index in [items].
 */
class ListItemSelector(
    private val transform: (Destination) -> Any?,
    private val items: List<Destination>,
) : (Int) -> Any? {
    /**
     * Same contract as ListItemMapper: an out-of-range index throws before transform runs.
     */
    override fun invoke(p1: Int): Any? = transform(items[p1])
}
