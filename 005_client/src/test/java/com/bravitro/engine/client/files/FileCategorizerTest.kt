package com.bravitro.engine.client.files

import kotlin.test.Test
import kotlin.test.assertEquals

class FileCategorizerTest {
    @Test
    fun `file types decide deliverable or system, named documents first`() {
        val files = listOf("notes/chart.PNG", "src/main.kt", "data.json", "server.pid", "document.md", "Makefile", "logo.svg")
            .toSessionFiles()
        val sorted = FileCategorizer().categorize(files)
        // The named document rule comes before the extension fallback; upper-case extensions match.
        assertEquals(listOf("document.md", "notes/chart.PNG", "src/main.kt", "logo.svg"), sorted.deliverables.map { it.path })
        // Side-effect extensions stay system files, and a file no rule matches defaults to system.
        assertEquals(listOf("data.json", "server.pid", "Makefile"), sorted.systemFiles.map { it.path })
    }
}
