/*
 * Loads one requested page of skills for a query into the shared state holders, raising the
 * loading flag for the duration.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.MutableState
import com.bravitro.engine.api.skill.MySkillDto
import kotlinx.coroutines.CoroutineScope

/** Loads the given skills page while the loading flag is raised. */
internal class SetLoadingLambda(private val page: Int, private val loading: MutableState<Boolean>, private val client: SkillRpcClient, private val query: String, private val skills: MutableState<List<MySkillDto>>, private val count: MutableState<Int>, private val error: MutableState<String?>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        setLoadingFlag(loading, true)
        // There is no catch here, so errors reach the caller, but finally still lowers the flag.
        try { loadSkills(client, query, skills, count, error, page) } finally { setLoadingFlag(loading, false) }
    }
}
