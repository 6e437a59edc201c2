package com.bravitro.engine.client.render

/**
 * The size and insets of a device's screen area.
 *
 * @property widthDp The device screen-area width in dp.
 * @property heightDp The device screen-area height in dp.
 * @property statusBarDp The status-bar inset in dp.
 * @property keyboardDp The keyboard inset in dp.
 * @property homeIndicatorDp The home-indicator inset in dp.
 */
class DeviceLayout(
  val widthDp: Int,
  val heightDp: Int,
  val statusBarDp: Int = 20,
  val keyboardDp: Int = 260,
  val homeIndicatorDp: Int = 0,
) {
  /** The resolution qualifier, e.g. `1440x3120`. */
  val sizeLabel: String
    get() = "${widthDp}x$heightDp"
}
