package com.bravitro.engine.client.render.storeshots.compositor

/** Orders by [primary], then by the strings themselves for ties. */
class FallbackComparator(private val primary: Comparator<in String>) : Comparator<String> {
    override fun compare(a: String, b: String): Int {
        val byPrimary = primary.compare(a, b)
        if (byPrimary != 0) return byPrimary
        // Ties fall to natural String order, which is case-sensitive: uppercase sorts before
        // lowercase.
        return compareValues(a, b)
    }
}
