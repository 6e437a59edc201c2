package com.bravitro.engine.api.sse

object PlanningText {

    /** A line such as "Planning an essay (~600 words)": the deliverable name lowercased with
     *  underscores as spaces, the matching article, and the word count when one is given. */
    fun planningLine(deliverable: String, words: Int?): String {
        val name = deliverable.lowercase().replace('_', ' ')
        // An empty deliverable makes first() throw. Only the first letter picks the article, so
        // "u" names also get "an".
        val article = if (name.first() in "aeiou") "an" else "a"
        val size = words?.let { " (~$it words)" } ?: ""
        return "Planning $article $name$size"
    }

    fun isPlanningLine(text: String): Boolean = PLANNING_REGEX.matches(text.trim())

    /**
     * Only lowercase letters and spaces are accepted after the article, so a deliverable with
     * digits or other symbols builds a line this does not recognise.
     */
    private val PLANNING_REGEX = Regex("""^Planning an? [a-z][a-z ]*(?: \(~\d+ words\))?$""")
}
