/*
 * Checks TitleGenerator against a model that answers by prompt kind: generateTitle builds one hint
 * from the route and missing-details replies, and generateTitleText cleans the title reply or
 * drops it.
 */
package com.bravitro.engine.client.hints

import com.bravitro.engine.api.localmodel.LocalHintPrompts
import com.bravitro.engine.api.localmodel.PromptKind
import com.bravitro.engine.api.quiz.QuizAsks
import com.bravitro.engine.api.workflow.EffortLevel
import com.bravitro.engine.api.workflow.RouteOutcome
import com.bravitro.engine.client.platform.LocalModelAvailability
import com.bravitro.engine.client.platform.TokenRefresher
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlinx.coroutines.runBlocking

class TitleGeneratorTest {
    /** A model that answers each prompt kind with a fixed reply. */
    private class Model(private val replies: Map<PromptKind, String>) : TokenRefresher {
        override suspend fun probe(prompt: String?) = LocalModelAvailability(available = true, contextTokens = 4096)
        /**
         * Finds the kind whose LocalHintPrompts prompt equals the one sent and returns its reply,
         * or null when none is set; tone, length and weight are ignored.
         */
        override suspend fun generateReply(prompt: String, tone: String, length: Int, weight: Double): String? =
            replies[PromptKind.entries.first { LocalHintPrompts.promptFor(it) == prompt }]
    }

    private val request = "Write a letter to my landlord about the broken heater"

    @Test
    fun `the route and missing-details replies make one hint`() = runBlocking {
        val model = Model(mapOf(PromptKind.ROUTE_HINT to "write, quick.", PromptKind.MISSING_DETAILS to "- FACT the landlord's name"))
        val hint = TitleGenerator.generateTitle(request, model)!!
        assertEquals(RouteOutcome.WRITE, hint.outcome)
        assertEquals(EffortLevel.LIGHTNING, hint.effort)
        assertEquals(listOf(QuizAsks.USER_FACT), hint.missing)
        // With no replies at all there is no hint.
        assertNull(TitleGenerator.generateTitle(request, Model(emptyMap())))
    }

    @Test
    fun `a title is cleaned and dropped when it holds a figure the request does not`() = runBlocking {
        // Quotes, the trailing full stop and everything after the first line are removed.
        assertEquals("Letter about the broken heater", TitleGenerator.generateTitleText(request, Model(mapOf(PromptKind.TITLE to "\"Letter about the broken heater.\"\nmore"))))
        // 3 is a figure the request lacks, so the title is dropped.
        assertNull(TitleGenerator.generateTitleText(request, Model(mapOf(PromptKind.TITLE to "Letter about 3 heaters"))))
    }
}
