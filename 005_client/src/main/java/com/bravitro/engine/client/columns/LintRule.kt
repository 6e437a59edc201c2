/*
 * Lists every rule a Check can report, each with a short lowercase id, a title and a description
 * of what it flags and what it exempts. A check names its constant as its rule, as
 * EnglishPeriodRule does with END_PERIOD, and each LintFinding carries the rule it came from. The
 * description is therefore the reader's explanation of a finding, so it should match what the
 * check actually tests.
 */
package com.bravitro.engine.client.columns

/**
 * The fixed set of lint rules, each with its id, title and description.
 */
enum class LintRule(val code: String, val title: String, val description: String) {

    MISSING("missing",
        "No value",
        "A key with no English value, or a value that is blank in this language."),

    SAME_AS_ENGLISH("same-as-english",
        "Identical to English",
        "The value is the English one, letter for letter. Not counted: a value with no words " +
        "of its own (placeholders, addresses, numbers), and a value made only of words " +
        "written in capitals (abbreviations, unit symbols) or words this language's catalog " +
        "keeps as written in at least half of the translated lines whose English has them " +
        "(names, formats)."),

    PLACEHOLDERS("placeholders",
        "Placeholder mismatch",
        "The arguments the value reads differ from the English ones in count, kind or position, " +
        "a value mixes numbered and plain placeholders (the plain ones are then left unfilled), " +
        "or it carries a placeholder the substitution does not read."),

    PLURALS("plurals",
        "Plural forms",
        "A plural value lacks a form its language's rule asks for or has an empty one, is plural " +
        "where English is not, or is one plain value where English is plural and the language's " +
        "rule has more than one form (right where the wording needs no agreement with the number; " +
        "a reader decides)."),

    /**
     * Worked limit: a 24-column English label allows at most 38.4 columns, so a 39-column value is
     * flagged, while a 25-column English label is never checked.
     */
    TOO_LONG("too-long",
        "Short label grown long",
        "English is at most 24 columns and this value is more than 1.6 times as wide. Width is " +
        "counted in Latin-letter columns: a full-width character counts two."),

    MIXED_SCRIPT("mixed-script",
        "Mixed scripts in one word",
        "One word holds letters of two alphabets that share look-alike letters (Latin, Cyrillic, Greek)."),

    LATIN_LEFT("latin-left",
        "Latin words in a non-Latin language",
        "A Latin-script word in a language that is not written in Latin, outside placeholders and " +
        "addresses. Not counted: a word written in capitals (an abbreviation, a unit symbol), a " +
        "word this language's catalog keeps as written in at least half of the translated lines " +
        "whose English has it, and a word every language not written in Latin keeps in this line."),

    /**
     * English itself has no other value to be compared against, which is why any leading or
     * trailing whitespace in it counts.
     */
    WHITESPACE("whitespace",
        "Whitespace",
        "Leading or trailing whitespace that differs from the English value's (in English itself: " +
        "any; in a language written without spaces: only whitespace English lacks), or doubled " +
        "spaces English does not have."),

    /**
     * EnglishPeriodRule reports this rule. It skips English itself and entries where either side
     * has no segments, and judges English only by its last variant. A trailing ".." counts as no
     * period, and the missing-period case is raised only when the language's quote analyzer
     * prefers end periods.
     */
    END_PERIOD("end-period",
        "Final period",
        "The value ends with a period and English does not (an abbreviation's period counts), or " +
        "the reverse. The reverse is not counted in a language whose catalog ends fewer than half " +
        "of such lines with a period (it writes none)."),

    STRAIGHT_QUOTES("straight-quotes",
        "Straight quotes",
        "A straight quotation mark or apostrophe in a language whose catalog more often uses the " +
        "typographic one."),
}
