package com.bravitro.engine.client.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.bravitro.engine.api.skill.MySkillDto
import com.bravitro.engine.client.net.AccountStateStore
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * The skills screen's model: the list (the account's skills, or one project's with its switches) and the skill open in
 * the editor. A save or delete closes the editor and reloads the list; a failure keeps the editor open with its message.
 */
class SkillsComponent(
    client: AccountStateStore,
    override val projectId: String?,
    projectName: String?,
    private val scope: CoroutineScope,
    private val onBackAction: () -> Unit,
) : SkillScreenModel {
    override val skill = MutableStateFlow<MySkillDto?>(null)

    // The list loads its own pages; the screen shows it while this holds.
    override val isLoading = MutableStateFlow(true)
    override val isSaving = MutableStateFlow(false)
    override val errorMessage = MutableStateFlow<String?>(null)
    override val retryCount = MutableStateFlow(0)
    override val token: String? = projectName
    override val controller = AfkStatusHandler(client)

    /** Opens [updatedSkill] (fetched with its body) in the editor. */
    override fun updateSkill(updatedSkill: MySkillDto) {
        errorMessage.value = null
        skill.value = updatedSkill
    }

    override fun refresh() {
        retryCount.value++
    }

    /** Saves the open skill: [itemId] is its name, [command] its description, [amount] its body. */
    override fun submit(itemId: String, command: String?, amount: String) {
        val open = skill.value ?: return
        change { controller.updateSkill(open.skillId, itemId, command, amount) }
    }

    override fun delete() {
        val open = skill.value ?: return
        change { controller.deleteSkill(open.skillId) }
    }

    private fun change(call: suspend () -> Unit) {
        scope.launch {
            isSaving.value = true
            try {
                call()
                skill.value = null
                errorMessage.value = null
                refresh()
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                errorMessage.value = e.message ?: e::class.simpleName
            } finally {
                isSaving.value = false
            }
        }
    }

    override fun clearError() {
        errorMessage.value = null
    }

    override fun dismiss() {
        skill.value = null
    }

    override fun onBack() = onBackAction()
}

/** The skills list of the screen, with the model's last error above it. */
@Composable
fun AfkStatusHandler.showMySkills(error: String?, onGearClick: (MySkillDto) -> Unit, projectId: String?) {
    if (error != null) Text(error, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
    MySkillsSection(actions = this, projectId = projectId, onOpen = onGearClick)
}
