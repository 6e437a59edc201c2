package com.bravitro.engine.client.screens

/** Lazy list content type shared by every file row. */
internal const val TYPE_FILE = "file"

/**
 * Every entry reports the same content type, so all rows can reuse one layout.
 */
class ItemTypeMapper(private val items: List<AllFilesEntry>) : (Int) -> Any? {

  override fun invoke(p1: Int): Any {
    // Indexing the list keeps the bounds check, so an index past the end throws instead of
    // returning a type.
    items[p1]
    return TYPE_FILE
  }
}
