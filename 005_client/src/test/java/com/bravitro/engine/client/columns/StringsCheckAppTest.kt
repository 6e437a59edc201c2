/*
 * Runs the strings check as a separate JVM against CheckedText, whose German hint is blank, and
 * the CheckedFlavor registrar. It then reads the reports the check writes: one markdown file per
 * language plus a summary, a German export, and counts of missing values per language. The fixture
 * classes sit beside the test, so the check can load them by class name from the same classpath.
 */
package com.bravitro.engine.client.columns

import com.bravitro.engine.api.client.ClientFlavorSpec
import com.bravitro.engine.api.client.DaemonBinding
import com.bravitro.engine.api.client.FlavorRegistry
import com.bravitro.engine.api.i18n.Language
import java.io.File
import java.nio.file.Files
import java.util.concurrent.TimeUnit
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** The generated text class the check reads with `--reader-notes`: one instance per language. */
class CheckedText(val locale: Language, val title: String?, val hint: String?) {
    val tag: String = locale.code

    companion object {
        val languages: Set<String> = setOf("en", "de")

        /**
         * German gets an empty hint, which is the value the check must flag; any other code falls
         * back to English.
         */
        fun forLanguage(code: String): CheckedText = when (code) {
            "de" -> CheckedText(Language.GERMAN, "Verlauf", "")
            else -> CheckedText(Language.ENGLISH, "History", "Type a question")
        }
    }
}

/** The registrar the check loads with `--register`. */
object CheckedFlavor {
    fun register() {
        FlavorRegistry.register(
            ClientFlavorSpec(
                id = "checked",
                displayName = "Checked",
                daemonBinding = DaemonBinding("https://fixture.invalid"),
                copyOverrides = mapOf("tagline" to "Ask anything", "tagline@de" to "Frag alles"),
            ),
        )
    }
}

class StringsCheckAppTest {
    /**
     * A fresh temp directory per test instance, removed after each test by clean.
     */
    private val out = Files.createTempDirectory("strings-check").toFile()

    @AfterTest
    fun clean() {
        out.deleteRecursively()
    }

    @Test
    fun `writes the reports of every language and flags the value missing in one of them`() {
        val java = File(System.getProperty("java.home"), "bin/java").path
        val process = ProcessBuilder(
            java, "-cp", System.getProperty("java.class.path"),
            "com.bravitro.engine.client.columns.StringsCheckAppKt",
            "--out", out.path, "--reader-notes", CheckedText::class.java.name,
            "--register", CheckedFlavor::class.java.name, "--flavor", "checked",
        ).redirectErrorStream(true).start()
        // Output is read to the end before waiting, so the child cannot stall on a full pipe;
        // stderr is merged into it.
        val log = process.inputStream.bufferedReader().readText()
        assertTrue(process.waitFor(60, TimeUnit.SECONDS))
        assertEquals(0, process.exitValue(), log)

        Language.entries.forEach { assertTrue(File(out, "mechanical/${it.code}.md").isFile, it.code) }
        assertTrue(File(out, "mechanical/SUMMARY.md").isFile)
        // The export row is the key, the English value and the German value, separated by tabs.
        assertTrue(File(out, "export/server-de.tsv").readText().contains("CheckedText.title\tHistory\tVerlauf"))
        val counts = File(out, "mechanical/counts.properties").readLines()
        // Exactly one German server value is missing, the blank hint, and none is missing in
        // English.
        assertTrue("server.de.missing=1" in counts, counts.joinToString("\n"))
        assertTrue("server.en.missing=0" in counts, counts.joinToString("\n"))
        assertTrue("`server:CheckedText.hint` | Type a question |  | blank" in File(out, "mechanical/de.md").readText())
    }
}
