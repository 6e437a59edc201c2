/*
 * Orders key actions by their atMs value, earliest first.
 */
package com.bravitro.engine.browser

import java.util.Comparator

class TimestampComparator : Comparator<BrowserProbe.KeyAction> {
    override fun compare(a: BrowserProbe.KeyAction, b: BrowserProbe.KeyAction): Int = compareValues(a.atMs, b.atMs)
}
