/*
 * Checks NameFilter.isExcluded on relative paths: dependency, build and git folders, env and key
 * files, and the mirror's own folder are excluded, while ordinary sources are kept. An override
 * set can bring back a build file, but never .git content or a secret.
 */
package com.bravitro.engine.client.mirror

import kotlin.test.Test
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class NameFilterTest {
    @Test
    fun `ignored folders and secret files stay local, sources go to the mirror`() {
        for (path in listOf("node_modules/x/index.js", ".git/config", "build/out.txt", ".env", "config/.env.local", "keys/server.pem", "id_rsa", ".bravitro-mirror/ses-1/baseline.json"))
            // The path is the assertion message, naming the entry that failed.
            assertTrue(NameFilter.isExcluded(path), path)
        for (path in listOf("src/main.kt", "README.md", "tokenizer.ts", "assets/logo.png"))
            assertFalse(NameFilter.isExcluded(path), path)
    }

    @Test
    fun `an override keeps a build folder but never a git folder or a secret`() {
        assertFalse(NameFilter.isExcluded("build/out.txt", setOf("build/out.txt")))
        assertTrue(NameFilter.isExcluded(".git/config", setOf(".git/config")))
        assertTrue(NameFilter.isExcluded(".env", setOf(".env")))
    }
}
