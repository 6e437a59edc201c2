package com.bravitro.engine.api.git

/**
 * Parser for the git index (`.git/index`, the staging file).
 *
 * The file is a fixed 12-byte header, then entries of details + a NUL-terminated
 * path padded to the next 8-byte boundary. Versions 2 and 3 pad with NUL; version 4
 * prefix-compresses each path against the previous one and has no padding.
 *
 * Gitlinks (`0xE000` submodule entries) are skipped.
 */
object GitIndexReader {

    private const val SIGNATURE = "DIRC"
    private const val HEADER_SIZE = 12
    private const val SHA_LENGTH = 20
    private const val SHA_OFFSET = 40
    private const val FLAGS_OFFSET = 60
    private const val ENTRY_FIXED_SIZE = 62
    private const val MAX_NAME_LENGTH = 0xFFF

    private const val NAME_LENGTH_MASK = 0xFFF
    private const val EXTENDED_FLAG = 0x4000
    private const val GITLINK_MODE = 0xE000

    /** One staged entry: path, blob sha, the git mode bits, size and mtime. */
    data class Entry(
        val path: String,
        val blobSha: String,
        val mode: Int,
        val sizeBytes: Long,
        val mtimeSeconds: Long
    ) {
        /**
         * The upper four mode bits hold the object type; 0xA000 marks a symlink.
         */
        val isSymlink: Boolean get() = (mode and 0xF000) == 0xA000
        val isGitlink: Boolean get() = (mode and 0xF000) == GITLINK_MODE
    }

    /** Result of parsing the index. */
    sealed interface IndexParseResult {
        /**
         * The entries exclude gitlinks, so their count can be lower than the header count.
         */
        data class Ok(val entries: List<Entry>, val version: Int) :
            IndexParseResult

        data class Unreadable(val reason: String) : IndexParseResult
    }

    /**
     * Parses [bytes] (the full `.git/index` contents) into staged file entries.
     */
    fun parse(bytes: ByteArray): IndexParseResult {
        if (bytes.size < HEADER_SIZE) {
            return IndexParseResult.Unreadable("index too short: ${bytes.size} bytes")
        }
        val signature = bytes.decodeToString(0, 4)
        if (signature != SIGNATURE) {
            return IndexParseResult.Unreadable("not a git index (signature '$signature')")
        }
        val version = readUInt32(bytes, 4)
        if (version !in 2..4) {
            return IndexParseResult.Unreadable("unsupported index version $version")
        }
        val count = readUInt32(bytes, 8)
        // A count of 2^31 or more reads back negative from the signed 32-bit read.
        if (count < 0) {
            return IndexParseResult.Unreadable("index declares a negative entry count")
        }
        // Each entry needs at least ENTRY_FIXED_SIZE bytes, so this bounds the
        // real number of entries before we allocate for the entry list below.
        if (count > (bytes.size - HEADER_SIZE) / ENTRY_FIXED_SIZE) {
            return IndexParseResult.Unreadable("index entry count exceeds available bytes")
        }

        // The capacity is already bounded by the file size check above, so a hostile count cannot
        // force a huge allocation.
        val entries = ArrayList<Entry>(count)
        var cursor = HEADER_SIZE
        // The first v4 entry compresses against an empty path, so its prefix must be 0.
        var previousPath = ByteArray(0)
        repeat(count) {
            if (cursor + ENTRY_FIXED_SIZE > bytes.size) {
                return IndexParseResult.Unreadable(
                    "index truncated after ${entries.size} of $count entries"
                )
            }
            // Only the seconds word of mtime is read, and it is masked to stay unsigned. The ctime
            // and nanosecond words are ignored.
            val mtimeSeconds = readUInt32(bytes, cursor + 8).toLong() and 0xFFFFFFFFL
            val mode = readUInt32(bytes, cursor + 24)
            val sizeBytes = readUInt32(bytes, cursor + 36).toLong() and 0xFFFFFFFFL
            val blobSha = toHex(bytes, cursor + SHA_OFFSET, SHA_LENGTH)
            val flags = readUInt16(bytes, cursor + FLAGS_OFFSET)
            var pathStart = cursor + ENTRY_FIXED_SIZE
            // With the extended bit set, two more flag bytes come before the path and are not
            // read.
            if (flags and EXTENDED_FLAG != 0) pathStart += 2 // extended flags (v3+)

            // Needed before v4 reads its first prefix byte at pathStart.
            if (pathStart >= bytes.size) {
                return IndexParseResult.Unreadable("index truncated before path")
            }
            var prefixRemove = 0L
            if (version == 4) {
                // V4 stores how many bytes of the previous entry's path to drop, as a
                // varint of 7-bit groups ended by a byte without the continuation bit.
                var byte = bytes[pathStart++].toInt() and 0xFF
                prefixRemove = (byte and 0x7F).toLong()
                while (byte and 0x80 != 0) {
                    // This check runs before each extra byte is read, so an oversized prefix is
                    // rejected before the varint can grow large enough to overflow.
                    if (pathStart >= bytes.size || prefixRemove > previousPath.size) {
                        return IndexParseResult.Unreadable("invalid v4 path prefix")
                    }
                    byte = bytes[pathStart++].toInt() and 0xFF
                    // Each continuation step adds one before shifting, so every multi-byte value
                    // has exactly one encoding. For example, 0x81 0x00 gives ((1 + 1) shl 7) + 0 =
                    // 256, not 128.
                    prefixRemove = ((prefixRemove + 1L) shl 7) + (byte and 0x7F)
                }
                if (prefixRemove > previousPath.size) {
                    return IndexParseResult.Unreadable("v4 path removes more bytes than previous path")
                }
            }
            val flaggedLength = flags and NAME_LENGTH_MASK
            // V4 paths and names >= 0xFFF bytes don't track the explicit 12-bit
            // length field, so they scan to the next NUL.
            val pathLength = if (version != 4 && flaggedLength < MAX_NAME_LENGTH) {
                flaggedLength
            } else {
                var end = pathStart
                while (end < bytes.size && bytes[end].toInt() != 0) end++
                end - pathStart
            }
            // The byte just after the path must exist and be the NUL terminator; otherwise the
            // declared or scanned length ran off the end of the buffer.
            if (pathStart + pathLength >= bytes.size || bytes[pathStart + pathLength].toInt() != 0) {
                return IndexParseResult.Unreadable("index entry ${entries.size} declares a path past the end of the file")
            }
            // V4 keeps the first (previous length - prefixRemove) bytes of the previous path and
            // appends the stored suffix.
            val pathBytes = if (version == 4) {
                previousPath.copyOf(previousPath.size - prefixRemove.toInt()) +
                    bytes.copyOfRange(pathStart, pathStart + pathLength)
            } else {
                bytes.copyOfRange(pathStart, pathStart + pathLength)
            }
            // For v4 this compares the full reconstructed path, not just the stored suffix, with
            // the 12-bit length. A length of 0xFFF or more is not checked.
            if (flaggedLength < MAX_NAME_LENGTH && pathBytes.size != flaggedLength) {
                return IndexParseResult.Unreadable("index path length does not match flags")
            }
            // This is updated even for skipped gitlinks, because the next v4 entry compresses
            // against them too.
            previousPath = pathBytes
            val path = pathBytes.decodeToString()
            if (mode and 0xF000 != GITLINK_MODE) {
                entries.add(
                    Entry(
                        path = path,
                        blobSha = blobSha,
                        mode = mode,
                        sizeBytes = sizeBytes,
                        mtimeSeconds = mtimeSeconds
                    )
                )
            }
            // V4 paths are prefix-compressed and have no on-disk padding.
            cursor = if (version == 4) {
                pathStart + pathLength + 1
            } else {
                val entryLength = (pathStart - cursor) + pathLength + 1
                // Rounds the entry length up to a multiple of 8. For example, 62 fixed bytes, a
                // 5-byte path and a NUL make 68, so the cursor advances by 72.
                cursor + ((entryLength + 7) and 7.inv())
            }
        }
        return IndexParseResult.Ok(entries, version)
    }

    /**
     * Big-endian read. Values of 2^31 and above come back negative.
     */
    private fun readUInt32(bytes: ByteArray, index: Int): Int =
        (bytes[index].toInt() and 0xFF shl 24) or
            (bytes[index + 1].toInt() and 0xFF shl 16) or
            (bytes[index + 2].toInt() and 0xFF shl 8) or
            (bytes[index + 3].toInt() and 0xFF)

    private fun readUInt16(bytes: ByteArray, index: Int): Int =
        (bytes[index].toInt() and 0xFF shl 8) or (bytes[index + 1].toInt() and 0xFF)

    private fun toHex(bytes: ByteArray, start: Int, length: Int): String {
        val chars = "0123456789abcdef"
        val out = StringBuilder(length * 2)
        for (i in start until start + length) {
            val value = bytes[i].toInt() and 0xFF
            // The high nibble is written first, so 0xAB becomes "ab".
            out.append(chars[value shr 4]).append(chars[value and 0xF])
        }
        return out.toString()
    }
}
