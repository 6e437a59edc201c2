/*
 * Sends the edited title, description and instructions for one skill, then clears the selection
 * and reloads page 0; the loading flag brackets the whole sequence.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.MutableState
import com.bravitro.engine.api.skill.MySkillDto
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.CancellationException

/** Updates the skill, clears the selection and reloads the first page; failures go to the error state. */
internal class ApplySkillUpdateLambda(private val client: SkillRpcClient, private val skill: MySkillDto, private val title: String, private val description: String, private val instructions: String, private val loading: MutableState<Boolean>, private val selectedSkill: MutableState<MySkillDto?>, private val query: String, private val skills: MutableState<List<MySkillDto>>, private val count: MutableState<Int>, private val error: MutableState<String?>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        setExpandedFlag(loading, true)
        // The finally lowers the flag on success, failure or cancellation; cancellation is
        // rethrown, and other errors store their message or, if none, the class simple name.
        try { client.updateSkill(skill.skillId, title, description, instructions); setSelected(selectedSkill, null); loadSkills(client, query, skills, count, error, 0) } catch (e: Exception) { if (e is CancellationException) throw e; setErrorText(error, e.message ?: e::class.simpleName) } finally { setExpandedFlag(loading, false) }
    }
}
