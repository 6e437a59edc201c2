package com.bravitro.engine.client.render

import kotlin.test.Test
import kotlin.test.assertEquals

/** A multi-select answer's text form: chosen values in order, an empty own answer left out. */
class QuizTextFormatterTest {
    @Test
    fun `joins the chosen options and drops a blank own answer`() {
        assertEquals("heat, shade", QuizTextFormatter.formatOptions(listOf("heat", " shade ", "  ")))
        assertEquals("", QuizTextFormatter.formatOptions(listOf("")))
    }
}
