package com.bravitro.engine.client.hints

import com.bravitro.engine.api.localmodel.PromptKind
import com.bravitro.engine.api.localmodel.LocalHintPrompts
import com.bravitro.engine.api.localmodel.LocalHint
import com.bravitro.engine.api.quiz.QuizAsks
import com.bravitro.engine.api.workflow.EffortLevel
import com.bravitro.engine.api.workflow.RouteOutcome
import com.bravitro.engine.client.platform.TokenRefresher
import kotlin.time.TimeSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * Runs the route and quiz hint prompts for [text] and combines their results
 * into a [LocalHint], or returns null when neither produced anything.
 */
internal class LocalHintLoader(
    private val client: TokenRefresher,
    private val startMark: TimeSource.Monotonic.ValueTimeMark,
    private val text: String,
    private val limit: Int
) : suspend (CoroutineScope) -> LocalHint? {
    /**
     * Returns null only when the route pair and quiz are both absent; a partial result is still
     * returned.
     */
    override suspend fun invoke(scope: CoroutineScope): LocalHint? {
        // Both branches yield the same route-to-quiz pair, so the code below does not depend on
        // readiness.
        val (route, quiz) = if (client.isReady()) {
            // Model-backed: fire both hint prompts in parallel; the wall
            // clock stays bounded by the slowest single result.
            val routeDeferred = scope.async { routeOutcome(client, text, limit) }
            val quizDeferred = scope.async { quizAsks(client, text, limit) }
            routeDeferred.await() to quizDeferred.await()
        } else {
            // Client not ready: run both prompts one after the other.
            val routeResult = routeOutcome(client, text, limit)
            routeResult to quizAsks(client, text, limit)
        }
        // A missing route becomes two nulls so the destructuring and the all-empty check below
        // still work.
        val (outcome, level) = route ?: (null to null)
        if (outcome == null && level == null && quiz == null) return null
        // The last field is milliseconds since startMark, so it includes any time spent before
        // this call.
        return LocalHint(
            outcome,
            level,
            quiz,
            startMark.elapsedNow().inWholeMilliseconds.toInt()
        )
    }

    companion object {
        /**
         * Yields null when the prompt returns nothing, and otherwise whatever parseRoute returns.
         */
        internal suspend fun routeOutcome(
            client: TokenRefresher,
            text: String,
            limit: Int
        ): Pair<RouteOutcome?, EffortLevel?>? = TitleGenerator.runPromptForHint(client, PromptKind.ROUTE_HINT, text, limit)
            ?.let(LocalHintPrompts::parseRouteHint)

        internal suspend fun quizAsks(
            client: TokenRefresher,
            text: String,
            limit: Int
        ): List<QuizAsks>? = TitleGenerator.runPromptForHint(client, PromptKind.MISSING_DETAILS, text, limit)
            ?.let(LocalHintPrompts::parseMissingDetails)
    }
}
