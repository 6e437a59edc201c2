package com.bravitro.engine.api.ip

/**
 * Parsing and formatting of IPv4/IPv6 address text and CIDR ranges.
 *
 *  * [parseCidr]    — parse `"100.68.0.0/22"` / `"::/0"` into a [Cidr].
 *  * [normalize]    — text of a parsed address, or null.
 *  * [normalizeOrSelf] — [normalize] with the input returned unchanged on a
 *    parse failure.
 *  * [Cidr.overlaps] — whether two ranges share an address.
 */
object IpAddressUtil {
    /** Upper bound on accepted input length. */
    private const val MAX_LENGTH = 64

    private const val ZERO_BYTE = 0.toByte()
    private const val FILL_BYTE = (-1).toByte()

    /**
     * Parse [s] to its raw 4-byte (IPv4) or 16-byte (IPv6) form, brackets optional,
     * null for any malformed input. Full/compressed IPv6 and an IPv4 dotted tail are
     * accepted. An IPv4-mapped IPv6 address is returned as its 4-byte IPv4 value;
     * an IPv4-COMPATIBLE address (`::a.b.c.d`) stays 16 bytes.
     */
    fun parseAddress(s: String): ByteArray? {
        if (s.isEmpty() || s.length > MAX_LENGTH) return null
        val body = s.removeSurrounding("[", "]")
        if (':' !in body) return parseIpv4(body)
        val ipv6 = parseIpv6(body) ?: return null
        val isV4Mapped =
            (0 until 10).all { ipv6[it] == ZERO_BYTE } &&
                ipv6[10] == FILL_BYTE &&
                ipv6[11] == FILL_BYTE
        // The ::ffff:0:0/96 form keeps just its last four bytes as the IPv4 value.
        return if (isV4Mapped) ipv6.copyOfRange(12, 16) else ipv6
    }

    /** Text of a parsed address (see [format]), or null. */
    fun normalize(s: String): String? {
        val bytes = parseAddress(s) ?: return null
        return format(bytes)
    }

    /** [normalize] with the input returned unchanged on a parse failure. */
    fun normalizeOrSelf(s: String): String = normalize(s) ?: s

    /** An IP range prefix-matching rule: `address` with `prefixLength` fixed bits. */
    class Cidr(
        private val address: ByteArray,
        private val prefixLength: Int,
    ) {
        init {
            require(address.size == 4 || address.size == 16) { "an address is 4 or 16 bytes" }
            require(prefixLength in 0..(address.size * Byte.SIZE_BITS)) {
                "prefix /$prefixLength is longer than the address"
            }
        }

        /** True when [bytes] (4 or 16) falls within this prefix. */
        fun containsAddress(bytes: ByteArray): Boolean {
            if (bytes.size != address.size) return false
            val whole = prefixLength / Byte.SIZE_BITS
            for (i in 0 until whole) if (bytes[i] != address[i]) return false
            val rest = prefixLength % Byte.SIZE_BITS
            if (rest == 0) return true
            // For /22, whole is 2 and rest is 6, so the mask is 0xFC and only the top six bits of
            // byte 2 are compared.
            val mask = ((0xFF shl (Byte.SIZE_BITS - rest)) and 0xFF)
            return (bytes[whole].toInt() and mask) == (address[whole].toInt() and mask)
        }

        /** True when the two prefixes of the same address family share at least one address. */
        fun overlaps(other: Cidr): Boolean {
            if (address.size != other.address.size) return false
            val shorter = minOf(prefixLength, other.prefixLength)
            return Cidr(other.address, shorter).containsAddress(address)
        }
    }

    // ---- address text <-> bytes ----

    /** Dotted decimal groups; a leading zero ("01", "007") is rejected. */
    private fun parseIpv4(s: String): ByteArray? {
        val groups = s.split('.')
        if (groups.size != 4) return null
        val out = ByteArray(4)
        groups.forEachIndexed { i, group ->
            if (group.length !in 1..3 || !group.all { it in '0'..'9' }) return null
            if (group.length > 1 && group[0] == '0') return null
            val value = group.toInt()
            if (value > 255) return null
            out[i] = value.toByte()
        }
        return out
    }

    private fun parseIpv6(s: String): ByteArray? {
        val dbl = s.indexOf("::")
        // Only one "::" is allowed. ":::" also fails here, because the second search finds "::"
        // starting one character later.
        if (dbl >= 0 && s.indexOf("::", dbl + 1) >= 0) return null
        fun groups(
            part: String,
            allowV4Tail: Boolean,
        ): List<Int>? {
            // An empty side of "::", as in "::1" or "1::", adds no groups.
            if (part.isEmpty()) return emptyList()
            val tokens = part.split(':')
            val out = ArrayList<Int>(8)
            tokens.forEachIndexed { i, token ->
                if ('.' in token) {
                    // A dotted tail is allowed only as the last token of the whole address. The
                    // head before "::" never takes one, because the zero run would follow it.
                    if (!allowV4Tail || i != tokens.lastIndex) return null
                    val v4 = parseIpv4(token) ?: return null
                    out.add(((v4[0].toInt() and 0xFF) shl 8) or (v4[1].toInt() and 0xFF))
                    out.add(((v4[2].toInt() and 0xFF) shl 8) or (v4[3].toInt() and 0xFF))
                } else {
                    // An empty token, as from a stray leading or trailing ":", is rejected here.
                    if (token.length !in 1..4 || !token.all { isHexDigit(it) }) return null
                    out.add(token.toInt(16))
                }
            }
            // A dotted tail counts as two groups toward the limit of eight.
            return if (out.size <= 8) out else null
        }
        val headParts = if (dbl >= 0) s.substring(0, dbl) else s
        val head = groups(headParts, dbl < 0) ?: return null
        val tail =
            if (dbl >= 0) groups(s.substring(dbl + 2), true) ?: return null else emptyList()
        val total = head.size + tail.size
        val zeroSpan: Int
        if (dbl < 0) {
            if (total != 8) return null
            zeroSpan = 0
        } else {
            zeroSpan = 8 - total
            // "::" must stand for at least one zero group, so "1:2:3:4:5:6:7::8", with eight
            // explicit groups, is rejected.
            if (zeroSpan < 1) return null
        }
        // For "1::8", head [1] and tail [8] leave six zero groups between them.
        val all = head + List(zeroSpan) { 0 } + tail
        val out = ByteArray(16)
        all.forEachIndexed { i, value ->
            out[i * 2] = (value ushr 8).toByte()
            out[i * 2 + 1] = (value and 0xFF).toByte()
        }
        return out
    }

    private fun isHexDigit(c: Char): Boolean = c in '0'..'9' || c in 'a'..'f' || c in 'A'..'F'

    private fun group(
        bytes: ByteArray,
        i: Int,
    ): Int = ((bytes[2 * i].toInt() and 0xFF) shl 8) or (bytes[2 * i + 1].toInt() and 0xFF)

    /**
     * Text for a 4-byte address (dotted decimal), or for a 16-byte address its
     * /64 prefix as four lowercase hex groups followed by `::/64`.
     */
    fun format(bytes: ByteArray): String =
        when (bytes.size) {
            // The mask undoes sign extension, so a stored -56 prints as 200.
            4 -> bytes.joinToString(".") { (it.toInt() and 0xFF).toString() }
            // Leading zeros are dropped, so 0x0db8 prints as "db8".
            16 -> (0 until 4).joinToString(":", postfix = "::/64") { group(bytes, it).toString(16) }
            else -> throw IllegalArgumentException("an address is 4 or 16 bytes, not ${bytes.size}")
        }

    /** The prefix length after `/` — null when empty, too long, zero-padded, or non-decimal. */
    private fun parsePrefixLength(s: String): Int? =
        if (s.isNotEmpty() && s.length <= 3 &&
            s.all { it in '0'..'9' } && (s.length == 1 || s[0] != '0')
        ) {
            // At most three digits, so this cannot overflow.
            s.toInt()
        } else {
            null
        }

    /** Parse `"100.68.0.0/22"` / `"::/0"`, null for malformed input. */
    fun parseCidr(s: String): Cidr? {
        val slash = s.indexOf('/')
        val addrText = if (slash < 0) s else s.substring(0, slash)
        val address = parseAddress(addrText) ?: return null
        val maxBits = address.size * Byte.SIZE_BITS
        val prefix: Int
        if (slash < 0) {
            prefix = maxBits
        } else {
            // An address written in IPv6 form that parsed to 4 bytes (IPv4-mapped)
            // takes no prefix.
            if (':' in s && address.size == 4) return null
            prefix = parsePrefixLength(s.substring(slash + 1)) ?: return null
        }
        if (prefix !in 0..maxBits) return null
        return Cidr(address, prefix)
    }
}
