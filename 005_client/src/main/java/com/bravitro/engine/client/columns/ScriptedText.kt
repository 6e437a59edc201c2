package com.bravitro.engine.client.columns

/** A run of text together with the scripts of its letters. */
public class ScriptedText(public val text: String, public val scripts: Set<Character.UnicodeScript>) {

    /** [text] lowercased independently of the default locale. */
    public val lowercased: String get() = text.lowercase()

    /** Whether the value is shouted: at least one uppercase letter and no lowercase letters. */
    public val isAllCaps: Boolean get() {
        // Caseless letters and non-letters are ignored, so "OK 123" counts as all caps but "123"
        // does not.
        var sawUppercase = false
        for (character in text) {
            if (character.isUpperCase()) sawUppercase = true
            if (character.isLowerCase()) return false
        }

        return sawUppercase
    }
}
