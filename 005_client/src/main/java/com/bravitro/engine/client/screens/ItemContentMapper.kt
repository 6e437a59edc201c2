/*
 * Maps a list index to the value that contentOf returns for the item there.
 */
package com.bravitro.engine.client.screens

class ItemContentMapper<T : Any>(private val contentOf: (T) -> Any, private val items: List<T>) :
  (Int) -> Any? {

  override fun invoke(p1: Int): Any = contentOf(items[p1])
}
