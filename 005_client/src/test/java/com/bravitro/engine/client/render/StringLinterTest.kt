/*
 * Feeds hand-built lists of drawn texts to StringLinter and compares the issue texts it returns.
 * drawn builds a WrappedText with a zero rectangle, so only the flags for cut, broken words, line
 * count and button placement can matter. frame wraps a text scope in a settings spec whose content
 * draws nothing.
 */
package com.bravitro.engine.client.render

import androidx.compose.ui.geometry.Rect
import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.client.render.storeshots.WrappedText
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** The strings review's layout and translation reports over a frame's drawn texts. */
class StringLinterTest {
    private fun drawn(text: String, cut: Boolean = false, broken: List<String> = emptyList(), lines: Int = 1, onButton: Boolean = false) =
        WrappedText(text, Rect.Zero, cut, broken, lines, onButton)

    private fun frame(scope: TextScope) = StringsScreenSpec(1, "settings", scope) { StringsScreen {} }

    @Test
    fun `reports cut, wrapped and untranslated texts, catalog values first`() {
        val issues = StringLinter(Language.GERMAN).findIssues(
            listOf(
                drawn("Hitze ist leise", broken = listOf("lei-se")),
                drawn("Einstellungen", cut = true),
                drawn("Einstellungen", cut = true),
                drawn("Weiter gehts", lines = 2, onButton = true),
                drawn("Settings"),
                drawn("Feinheit", lines = 2),
            ),
            frame(TextScope.INTERFACE),
        )

        // Six texts give four issues. The two identical cut texts are reported once, and that
        // catalog-value issue comes first. "Feinheit" on two lines is not reported because it is
        // not on a button.
        assertEquals(
            listOf(
                "cut short: “Einstellungen”" to true,
                "word broken across lines: lei-se in “Hitze ist leise”" to false,
                "button label on 2 lines: “Weiter gehts”" to false,
            ),
            issues.take(3).map { it.what to it.catalogValue },
        )
        // The last issue starts with the English text and must also mention SETTINGS inside its
        // parentheses.
        assertTrue(issues.last().what.startsWith("English left: “Settings” (") && "SETTINGS" in issues.last().what, issues.last().what)
        assertEquals(4, issues.size)
    }

    @Test
    fun `latin text is reported on the interface frames of a language not written in latin`() {
        val linter = StringLinter(Language.RUSSIAN)
        val line = listOf(drawn("Xyzzy plugh"), drawn("HTTPS"))

        // Only "Xyzzy plugh" is reported, not "HTTPS". The same texts give no issue on a recorded
        // frame or for German.
        assertEquals(listOf("Latin only: “Xyzzy plugh”"), linter.findIssues(line, frame(TextScope.INTERFACE)).map { it.what })
        assertEquals(emptyList(), linter.findIssues(line, frame(TextScope.RECORDED)))
        assertEquals(emptyList(), StringLinter(Language.GERMAN).findIssues(line, frame(TextScope.INTERFACE)))
    }
}
