package com.bravitro.engine.client.render.storeshots

data class StoreDevice(
    val id: String,
    val widthPx: Int,
    val heightPx: Int,
    val density: Float,
    val statusBarPx: Int,
    val homeIndicatorPx: Int,
) {
    /**
     * Pixels left once status bar and home indicator are removed; 2400 tall minus 100 and 50
     * leaves 2250.
     */
    val usableHeightPx: Int get() = heightPx - statusBarPx - homeIndicatorPx
    // A width of at least 600dp counts as a tablet.
    val isTablet: Boolean get() = widthPx / density >= 600f
}
