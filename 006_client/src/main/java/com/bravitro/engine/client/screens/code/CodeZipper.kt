package com.bravitro.engine.client.screens.code

import com.bravitro.engine.api.codeblock.FencedFileParser
import com.bravitro.engine.api.codeblock.FencedFileParser.ParsedFile

/**
 * Packages code files into a zip archive.
 *
 * Entries use the stored method (no compression), which is still a valid zip.
 */
object CodeZipper {
    private const val defaultName = "code"

    /**
     * Base name is the first path segment shared by every entry, so "app/a.kt" and "app/b.kt" give
     * "app.zip". A top-level file, mixed roots or an empty list give "code.zip".
     */
    fun zipFileName(list: List<ParsedFile>): String {
        val names = list.map { it.path.substringBefore('/', "") }
        val base = names.toSet().singleOrNull()?.takeIf { it.isNotEmpty() } ?: defaultName
        return "$base.zip"
    }

    fun buildArchive(list: List<ParsedFile>): ByteArray {
        val local = LittleEndianWriter()
        val central = LittleEndianWriter()
        // Counted as we go, because the guard drops an entry and the end record must agree
        // with what was actually written, not with what was asked for.
        var count = 0

        // Unsafe paths are dropped before anything is written, so headers, offsets and the count
        // only see kept entries.
        val safe = list.filter { entry ->
            val ok = FencedFileParser.isSafePath(entry.path)
            if (!ok) println("[CODE-FILES] unsafe entry left out of the zip")
            ok
        }

        for (entry in safe) {
            val nameBytes = entry.path.encodeToByteArray()
            val dataBytes = entry.content.encodeToByteArray()
            val crc = crc32(dataBytes)
            // Taken before the header is written, so the central entry points at the header's
            // first byte.
            val offset = local.getPosition()

            // Local file header.
            local.writeInt(0x04034B50)
            local.writeShort(20) // version needed
            local.writeShort(utf8Flag) // file names are UTF-8
            local.writeShort(0) // method: stored
            local.writeShort(0) // time
            local.writeShort(dosTime) // date
            local.writeInt(crc)
            // Stored data is not compressed, so the compressed and uncompressed sizes are the same
            // value.
            local.writeInt(dataBytes.size)
            local.writeInt(dataBytes.size)
            // Length in UTF-8 bytes, not characters; "é" counts as 2.
            local.writeShort(nameBytes.size)
            local.writeShort(0) // extra length
            local.writeBytes(nameBytes)
            local.writeBytes(dataBytes)

            // Central directory entry, pointing back at the local header.
            central.writeInt(0x02014B50)
            central.writeShort(20) // version made by
            central.writeShort(20) // version needed
            central.writeShort(utf8Flag)
            central.writeShort(0)
            central.writeShort(0)
            central.writeShort(dosTime)
            central.writeInt(crc)
            central.writeInt(dataBytes.size)
            central.writeInt(dataBytes.size)
            central.writeShort(nameBytes.size)
            central.writeShort(0) // extra length
            central.writeShort(0) // comment length
            central.writeShort(0) // disk number
            central.writeShort(0) // internal attributes
            central.writeInt(0) // external attributes
            central.writeInt(offset)
            central.writeBytes(nameBytes)
            count++
        }

        // The central directory starts right after the last local entry, so its offset is the
        // current end of that buffer.
        val centralOffset = local.getPosition()
        val centralBytes = central.toByteArray()
        local.writeBytes(centralBytes)

        // End of central directory.
        local.writeInt(0x06054B50)
        local.writeShort(0) // disk number
        local.writeShort(0) // disk with the directory
        // writeShort keeps only the low 16 bits of the count.
        local.writeShort(count) // entries on this disk
        local.writeShort(count) // entries total
        local.writeInt(centralBytes.size)
        local.writeInt(centralOffset)
        local.writeShort(0) // comment length

        return local.toByteArray()
    }

    private const val utf8Flag = 0x0800

    // Fixed DOS date 2026-01-01; the time field is written as zero.
    private const val dosTime = 0x5C21

    /**
     * Table-driven CRC-32 with the reflected polynomial zip uses; one entry per possible byte
     * value.
     */
    private val crcTable = IntArray(256) { i ->
        var c = i
        repeat(8) {
            c = if ((c and 1) != 0) 0xEDB88320.toInt() xor (c ushr 1) else c ushr 1
        }
        c
    }

    private fun crc32(bs: ByteArray): Int {
        // Starting at all ones and inverting at the end is part of CRC-32; empty input gives 0.
        var crc = -1
        for (b in bs) crc = crcTable[(crc xor b.toInt()) and 0xFF] xor (crc ushr 8)
        return crc.inv()
    }

    /** A grow-on-demand byte buffer that writes little-endian, which is all zip needs. */
    private class LittleEndianWriter {
        private var buffer = ByteArray(4096)
        private var position = 0

        fun getPosition(): Int = position

        private fun ensureCapacity(extra: Int) {
            if (position + extra > buffer.size) {
                // Grows to double or to the exact need, whichever is larger: a 5000-byte write
                // into an empty 4096 buffer gives 8192.
                buffer = buffer.copyOf(maxOf(buffer.size * 2, position + extra))
            }
        }

        fun writeShort(value: Int) {
            ensureCapacity(2)
            buffer[position++] = value.toByte()
            buffer[position++] = (value ushr 8).toByte()
        }

        fun writeInt(value: Int) {
            // Low half first gives little-endian order: 0x04034B50 is written as 50 4B 03 04.
            writeShort(value and 0xFFFF)
            writeShort(value ushr 16)
        }

        fun writeBytes(bs: ByteArray) {
            ensureCapacity(bs.size)
            bs.copyInto(buffer, position)
            position += bs.size
        }

        /**
         * Trimmed to the bytes written; spare capacity is not returned.
         */
        fun toByteArray(): ByteArray = buffer.copyOf(position)
    }
}

/** The file's name as a chip shows it: the last segment of its path. */
fun ParsedFile.name(): String = path.substringAfterLast('/')
