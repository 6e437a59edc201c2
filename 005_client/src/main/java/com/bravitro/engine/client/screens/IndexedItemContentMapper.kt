/*
 * Maps a list index to the value that content computes from that index and its item.
 */
package com.bravitro.engine.client.screens

class IndexedItemContentMapper<T : Any>(
  private val content: (index: Int, item: T) -> Any,
  private val items: List<T>,
) : (Int) -> Any? {

  override fun invoke(p1: Int): Any = content(p1, items[p1])
}
