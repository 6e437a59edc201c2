package com.bravitro.engine.client.render.storeshots.compositor

/** Maps capture (device-point) coordinates onto the screen rect on the canvas. */
internal class ScreenTransform(
    val left: Float,
    val screenTop: Float,
    val k: Float,
    private val statusBar: Float,
) {
    fun mapX(x: Float): Float = left + x * k
    /**
     * statusBar is added in capture points before scaling: y=0, statusBar=20, k=2 gives
     * screenTop+40.
     */
    fun mapY(y: Float): Float = screenTop + (y + statusBar) * k
}
