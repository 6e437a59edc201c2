/*
 * Maps a list index to the key that keyOf derives from the item there.
 */
package com.bravitro.engine.client.screens

class ItemKeyMapper<T>(private val keyOf: (T) -> Any, private val items: List<T>) :
  (Int) -> Any? {

  override fun invoke(p1: Int): Any = keyOf(items[p1])
}
