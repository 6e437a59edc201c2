package com.bravitro.engine.api.client

import kotlinx.serialization.Serializable

/** A semantic version string such as "1.0.0". Serialized as the bare string. */
@Serializable
@JvmInline
public value class SemVer(val value: String) : Comparable<SemVer> {
    /**
     * Semantic-version precedence: major.minor.patch compared as numbers (a missing part is 0),
     * a pre-release ("1.0.0-beta") below its release, build metadata ("+...") ignored.
     */
    override fun compareTo(other: SemVer): Int {
        val (core, pre) = parts()
        val (otherCore, otherPre) = other.parts()
        for (i in 0 until maxOf(core.size, otherCore.size)) {
            val byPart = core.getOrElse(i) { 0 }.compareTo(otherCore.getOrElse(i) { 0 })
            if (byPart != 0) return byPart
        }
        return when {
            pre == otherPre -> 0
            pre == null -> 1
            otherPre == null -> -1
            else -> comparePreRelease(pre, otherPre)
        }
    }

    private fun parts(): Pair<List<Int>, String?> {
        val version = value.trim().substringBefore('+')
        val core = version.substringBefore('-').split('.').map { it.toInt() }
        return core to version.substringAfter('-', "").ifEmpty { null }
    }

    public companion object {
        /**
         * The flavor-spec versions this engine supports, inclusive at both ends. Every flavor-spec
         * payload the program builds is "1.0.0", the one version named, so the window is that version.
         */
        public const val MIN_SUPPORTED: String = "1.0.0"
        public const val MAX_SUPPORTED: String = "1.0.0"

        /** Dot-separated identifiers: numbers by value and below words, words by text, fewer below more. */
        private fun comparePreRelease(a: String, b: String): Int {
            val left = a.split('.')
            val right = b.split('.')
            for (i in 0 until minOf(left.size, right.size)) {
                val l = left[i].toIntOrNull()
                val r = right[i].toIntOrNull()
                val byPart = when {
                    l != null && r != null -> l.compareTo(r)
                    l != null -> -1
                    r != null -> 1
                    else -> left[i].compareTo(right[i])
                }
                if (byPart != 0) return byPart
            }
            return left.size.compareTo(right.size)
        }
    }
}
