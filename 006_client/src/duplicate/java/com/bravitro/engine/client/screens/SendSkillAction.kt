package com.bravitro.engine.client.screens

import androidx.compose.runtime.MutableState
import com.bravitro.engine.api.skill.MySkillDto
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

/** Sends the selected skill, then clears the selection and reloads the first page. */
internal class SendSkillAction(
    private val handler: SkillRpcClient,
    private val skill: MySkillDto,
    private val text: String,
    private val detail: String,
    private val source: String,
    private val query: String,
    private val skills: MutableState<List<MySkillDto>>,
    private val total: MutableState<Int>,
    private val errorText: MutableState<String?>,
    private val selectedSkill: MutableState<MySkillDto?>,
    private val loading: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        loading.value = true
        try {
            handler.updateSkill(skill.skillId, text, detail, source)
            // The selection is cleared only after updateSkill returns, so a failed send keeps it
            // selected.
            selectedSkill.value = null
            loadSkills(handler, query, skills, total, errorText, 0)
        } catch (e: Exception) {
            // Cancellation is rethrown so the coroutine stops instead of showing it as error text.
            if (e is CancellationException) {
                throw e
            }
            // Falls back to the class name when the exception has no message.
            errorText.value = e.message ?: e::class.simpleName
        } finally {
            loading.value = false
        }
    }
}
