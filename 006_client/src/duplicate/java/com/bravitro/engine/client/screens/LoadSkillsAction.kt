/*
 * Acts as a suspend function of a coroutine scope, which it ignores, handing its page, query and
 * three result states to loadSkills; it catches nothing, so exceptions reach the caller.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.MutableState
import com.bravitro.engine.api.skill.MySkillDto
import kotlinx.coroutines.CoroutineScope

/** Loads the given page of skills, keeping [loading] set while the request runs. */
internal class LoadSkillsAction(
    private val handler: SkillRpcClient,
    private val page: Int,
    private val query: String,
    private val skills: MutableState<List<MySkillDto>>,
    private val total: MutableState<Int>,
    private val errorText: MutableState<String?>,
    private val loading: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        loading.value = true
        try {
            loadSkills(handler, query, skills, total, errorText, page)
        } finally {
            // In finally, so loading also clears when loadSkills throws or the coroutine is
            // cancelled.
            loading.value = false
        }
    }
}
