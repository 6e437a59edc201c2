package com.bravitro.engine.client.columns

import java.lang.Character.UnicodeScript

object MixedScriptCheck : Check {
    override val rule = LintRule.MIXED_SCRIPT

    override fun check(entry: TranslationEntry, language: Language): List<LintFinding> {
        // A segment counts only if it mixes more than one script from
        // ScriptSegmenter.alphabeticScripts, so a segment in one such script plus other characters
        // passes.
        val mixed = entry.valueVariants.flatMap(ScriptSegmenter::segment)
            .filter { segment -> segment.scripts.count { it in ScriptSegmenter.alphabeticScripts } > 1 }
        // Every mixed segment across all variants goes into one finding, never one finding per
        // segment.
        if (mixed.isEmpty()) return emptyList()
        return listOf(
            checkAt(entry, mixed.joinToString { it.describe(language) }),
        )
    }

    /** `word (Α U+0391 GREEK)`: the word, then each character that isn't expected. */
    private fun ScriptedText.describe(language: Language): String {
        // If no script in the word belongs to the language, the word's first script counts as
        // expected, so only the other scripts are listed.
        val expected = if (scripts.any { it in language.scripts }) language.scripts else setOf(scripts.first())
        // Works on code points, so a character outside the basic plane is listed once, not as two
        // surrogate halves.
        val stray = text.codePoints().toArray().filter { cp ->
            Character.isLetter(cp) &&
                UnicodeScript.of(cp) in ScriptSegmenter.alphabeticScripts &&
                UnicodeScript.of(cp) !in expected
        }
        val chars = stray.joinToString(" ") { cp ->
            "${String(Character.toChars(cp))} U+%04X ${UnicodeScript.of(cp)}".format(cp)
        }
        return "$text ($chars)"
    }
}
