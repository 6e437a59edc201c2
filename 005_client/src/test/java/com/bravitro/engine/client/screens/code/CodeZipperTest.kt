/*
 * Checks CodeZipper on parsed code files: which paths go into the archive and how the zip is
 * named.
 */
package com.bravitro.engine.client.screens.code

import com.bravitro.engine.api.codeblock.FencedFileParser
import com.bravitro.engine.api.codeblock.FencedFileParser.ParsedFile
import com.bravitro.engine.api.codeblock.Language
import java.io.ByteArrayInputStream
import java.util.zip.ZipInputStream
import kotlin.test.Test
import kotlin.test.assertEquals

class CodeZipperTest {
    /**
     * Reads entries until nextEntry gives null, mapping each entry name to its bytes decoded as
     * UTF-8; a repeated name keeps the last.
     */
    private fun unzip(bytes: ByteArray): Map<String, String> = buildMap {
        ZipInputStream(ByteArrayInputStream(bytes)).use { zip ->
            generateSequence { zip.nextEntry }.forEach { put(it.name, zip.readBytes().decodeToString()) }
        }
    }

    @Test
    fun `code files of an answer are saved as one zip named after their folder`() {
        // Two "### path" headings, each followed by a python fence; both paths share the folder
        // app.
        val answer = "Here it is.\n\n### app/main.py\n```python\nprint('hi')\n```\n\n### app/util.py\n```python\nX = 1\n```\n"
        val files = FencedFileParser.parse(answer).files

        assertEquals("app.zip", CodeZipper.zipFileName(files))
        assertEquals(mapOf("app/main.py" to "print('hi')\n", "app/util.py" to "X = 1\n"), unzip(CodeZipper.buildArchive(files)))
    }

    @Test
    fun `unsafe paths stay out of the zip and mixed roots give the default name`() {
        val files = listOf(
            ParsedFile("../evil.sh", Language.SHELL, "rm -rf /"),
            ParsedFile("/etc/passwd", Language.OTHER, "x"),
            ParsedFile("a/ok.txt", Language.OTHER, "ok"),
            ParsedFile("top.txt", Language.OTHER, "t"),
        )

        // The "../" path and the absolute path are left out; the nested and the top-level file
        // stay.
        assertEquals(mapOf("a/ok.txt" to "ok", "top.txt" to "t"), unzip(CodeZipper.buildArchive(files)))
        // One file in a folder and one at the top share no root, which gives the default name, as
        // no files at all do.
        assertEquals("code.zip", CodeZipper.zipFileName(files))
        assertEquals("code.zip", CodeZipper.zipFileName(emptyList()))
    }
}
