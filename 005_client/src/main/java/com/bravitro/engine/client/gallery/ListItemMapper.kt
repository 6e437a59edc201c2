package com.bravitro.engine.client.gallery

/**
 * Maps a list index to the result of [transform] applied to the item
 * at that index in [items].
 */
class ListItemMapper(
    private val transform: (Destination) -> Any,
    private val items: List<Destination>,
) : (Int) -> Any {
    /**
     * An index outside items throws IndexOutOfBoundsException; transform is never called then.
     */
    override fun invoke(p1: Int): Any = transform(items[p1])
}
