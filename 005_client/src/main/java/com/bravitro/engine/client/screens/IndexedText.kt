package com.bravitro.engine.client.screens

/**
 * Integer prefix paired with a tail string; the tail defaults to empty.
 */
internal class IndexedText(val prefix: Int, val tail: String = "")
