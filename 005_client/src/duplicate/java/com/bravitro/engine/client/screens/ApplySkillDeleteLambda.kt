/*
 * Deletes one skill over RPC, then clears the selection and reloads page 0 for the current query;
 * a throw from deleteSkill skips both later steps.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.MutableState
import com.bravitro.engine.api.skill.MySkillDto
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.CancellationException

/** Deletes the skill, clears the selection and reloads the first page; failures go to the error state. */
internal class ApplySkillDeleteLambda(private val client: SkillRpcClient, private val skill: MySkillDto, private val selectedSkill: MutableState<MySkillDto?>, private val query: String, private val skills: MutableState<List<MySkillDto>>, private val count: MutableState<Int>, private val error: MutableState<String?>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Cancellation is rethrown so the coroutine still stops; a null message falls back to the
        // class simple name.
        try { client.deleteSkill(skill.skillId); setSelected(selectedSkill, null); loadSkills(client, query, skills, count, error, 0) } catch (e: Exception) { if (e is CancellationException) throw e; setErrorText(error, e.message ?: e::class.simpleName) }
    }
}
