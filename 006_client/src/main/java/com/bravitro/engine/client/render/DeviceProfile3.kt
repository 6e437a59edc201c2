package com.bravitro.engine.client.render

/**
 * A device size to render at.
 *   - widthDp/heightDp: the logical size.
 *   - statusBarDp: the status-bar inset.
 *   - keyboardDp: the keyboard overlay height.
 *   - homeIndicatorDp: the bottom inset.
 */
class DeviceProfile3(
    val widthDp: Int,
    val heightDp: Int,
    val statusBarDp: Int = 20,
    val keyboardDp: Int = 260,
    val homeIndicatorDp: Int = 0,
) {
    /** Label such as `402x874` (402 wide, 874 tall). */
    fun label(): String = "${widthDp}x$heightDp"
}
