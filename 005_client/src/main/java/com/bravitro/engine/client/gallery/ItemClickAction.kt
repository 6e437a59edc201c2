package com.bravitro.engine.client.gallery

/**
 * Click handler for a [ListItemRenderer] row: passes the row's
 * [destination] to [onClick].
 */
internal class ItemClickAction(
    private val onClick: (Destination) -> Unit,
    private val destination: Destination,
) : () -> Unit {
    /**
     * The destination is captured at construction, so a click always reports the row it was built
     * for.
     */
    override fun invoke() { onClick(destination) }
}
