package com.bravitro.engine.client.screens

import androidx.compose.runtime.MutableState
import com.bravitro.engine.api.skill.MySkillDto
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

/** Clears the selected skill, then clears the selection and reloads the first page. */
internal class ClearSelectedSkillAction(
    private val handler: SkillRpcClient,
    private val skill: MySkillDto,
    private val query: String,
    private val skills: MutableState<List<MySkillDto>>,
    private val total: MutableState<Int>,
    private val errorText: MutableState<String?>,
    private val selectedSkill: MutableState<MySkillDto?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // This action never touches the loading flag, unlike the send and load actions.
        try {
            handler.deleteSkill(skill.skillId)
            // Reached only if deleteSkill succeeds; a failure keeps the selection.
            selectedSkill.value = null
            loadSkills(handler, query, skills, total, errorText, 0)
        } catch (e: Exception) {
            // Rethrown so cancellation is not reported as an error.
            if (e is CancellationException) {
                throw e
            }
            errorText.value = e.message ?: e::class.simpleName
        }
    }
}
