package com.bravitro.engine.client.render.storeshots.compositor

import kotlinx.serialization.Serializable

/**
 * Rectangle given by its top-left corner ([x], [y]) and its size ([w], [h]).
 */
@Serializable
public data class FocusRect(
  val x: Int,
  val y: Int,
  val w: Int,
  val h: Int,
) {
  /**
   * Empty companion lets other code add extension functions called as FocusRect.xxx().
   */
  public companion object
}
