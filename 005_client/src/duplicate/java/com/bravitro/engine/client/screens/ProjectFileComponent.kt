/*
 * Backs a skill-editing panel by exposing its state as flows the UI observes: the resolved project
 * name, the selected skill, a busy flag, a success counter and the last error. Selecting a skill
 * through applySkill enables the back handler, and reset turns it off again. Both submitSkill and
 * save need a selected skill. They call the shared SkillRpcClient on the lifecycle-bound scope,
 * and on success they clear the selection and bump the step counter. Failures go to the error flow
 * rather than escaping the coroutine.
 */
package com.bravitro.engine.client.screens

import com.arkivanov.decompose.ComponentContext
import com.arkivanov.essenty.backhandler.BackCallback
import com.arkivanov.essenty.lifecycle.coroutines.coroutineScope
import com.bravitro.engine.api.skill.MySkillDto
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.screens.chat.ProjectResolver
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * [ProjectPanel] component that tracks the selected skill and sends skill changes
 * through [SkillRpcClient]. When no initial value is given, it is resolved through
 * [ProjectResolver].
 */
class ProjectFileComponent(
    componentContext: ComponentContext,
    store: AccountStateStore,
    private val onClose: () -> Unit,
    initialBody: String? = null,
    private val headerText: String? = null
) : ProjectPanel, ComponentContext by componentContext {
    private val session = SkillRpcClient(store)
    private val nameFlow = MutableStateFlow<String?>(initialBody)
    /**
     * True from the start when a name was passed in; otherwise it flips to true once resolution
     * finishes, whether or not it succeeded.
     */
    private val savingFlow = MutableStateFlow<Boolean>(initialBody != null)
    private val skillFlow = MutableStateFlow<MySkillDto?>(null)
    private val busyFlow = MutableStateFlow<Boolean>(false)
    private val stepFlow = MutableStateFlow<Int>(0)
    private val errorFlow = MutableStateFlow<String?>(null)
    /**
     * The scope is tied to the component's lifecycle, so pending calls are cancelled when the
     * component is destroyed; SupervisorJob keeps one failed launch from cancelling the others.
     */
    private val ideScope = coroutineScope(Dispatchers.Main + SupervisorJob())

    // Enabled only while a skill is selected; back clears the selection.
    private val backCallback = BackCallback(isEnabled = false) { reset() }

    init {
        backHandler.register(backCallback)
        if (initialBody == null) {
            ideScope.launch {
                try { nameFlow.value = ProjectResolver.resolveProjectId(store) }
                finally { savingFlow.value = true }
            }
        }
    }

    override fun getErrorText(): String? {
        return headerText
    }

    override fun getSession(): SkillRpcClient {
        return session
    }

    override fun getNameFlow(): StateFlow<String?> {
        return nameFlow.asStateFlow()
    }

    override fun getSavingFlow(): StateFlow<Boolean> {
        return savingFlow.asStateFlow()
    }

    override fun getSkillFlow(): StateFlow<MySkillDto?> {
        return skillFlow.asStateFlow()
    }

    override fun getBusyFlow(): StateFlow<Boolean> {
        return busyFlow.asStateFlow()
    }

    override fun getStepFlow(): StateFlow<Int> {
        return stepFlow.asStateFlow()
    }

    fun getErrorFlow(): StateFlow<String?> {
        return errorFlow.asStateFlow()
    }

    override fun applySkill(dto: MySkillDto) {
        skillFlow.value = dto
        backCallback.isEnabled = true
    }

    override fun reset() {
        skillFlow.value = null
        backCallback.isEnabled = false
    }

    override fun submitSkill(name: String, description: String?, body: String) {
        // Without a selected skill there is nothing to update, so the call is silently ignored.
        val current = skillFlow.value ?: return
        ideScope.launch {
            busyFlow.value = true
            try {
                getSession().updateSkill(current.skillId, name, description, body)
                reset()
                // Counts successful changes, e.g. 0 becomes 1 after the first accepted update, so
                // observers can react to each completion.
                stepFlow.value += 1
            } catch (e: Exception) {
                // Cancellation must propagate so the coroutine stops; only real failures become
                // error text, which falls back to the exception's class name when it has no
                // message.
                if (e is CancellationException) throw e
                errorFlow.value = e.message ?: e::class.simpleName
            } finally {
                busyFlow.value = false
            }
        }
    }

    override fun save() {
        val current = skillFlow.value ?: return
        // Unlike submitSkill, this does not raise the busy flag.
        ideScope.launch {
            try {
                getSession().saveSkill(current.skillId)
                reset()
                stepFlow.value += 1
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                errorFlow.value = e.message ?: e::class.simpleName
            }
        }
    }

    override fun cancel() {
        onClose()
    }
}
