/*
 * Declares what a plan screen reads and what it can ask for. It exposes plain properties and
 * StateFlow values for plans, per-key session state, a nullable duplicate-project prompt, a busy
 * flag and an error message. It also offers callbacks for refreshing, choosing a folder, going
 * back, creating or removing projects and answering the prompt.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.plan.PlanDto
import com.bravitro.engine.client.screens.chat.SessionState
import com.bravitro.engine.client.screens.state.LoadState
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.ImmutableMap
import kotlinx.coroutines.flow.StateFlow

interface PlanScreenContract {
    val isRefreshing: Boolean
    val isOffline: Boolean
    val plans: StateFlow<LoadState<ImmutableList<PlanDto>>>
    val modelInfoMap: StateFlow<ImmutableMap<String, SessionState>>
    fun defaultLocationLabel(key: String): String
    val projectState: StateFlow<DuplicateProjectPrompt?>
    val busyFlag: StateFlow<Boolean>
    val errorMessage: StateFlow<String?>

    fun onRefresh()
    fun selectFolder(path: String)
    fun onBack()
    fun createProject(name: String, location: String)
    fun onCreateDuplicateConfirmed()
    /**
     * The duplicate prompt and the create error are dismissed apart.
     */
    fun onDuplicateDismissed()
    fun onCreateErrorDismissed()
    fun removeItem(key: String)
}
