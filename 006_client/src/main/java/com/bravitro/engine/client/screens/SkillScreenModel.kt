package com.bravitro.engine.client.screens

import com.bravitro.engine.api.skill.MySkillDto
import kotlinx.coroutines.flow.StateFlow

/** State contract for a skill screen. */
interface SkillScreenModel {
    /**
     * Each state is a StateFlow, so a new collector gets the current value at once.
     */
    val skill: StateFlow<MySkillDto?>
    val isLoading: StateFlow<Boolean>
    val isSaving: StateFlow<Boolean>
    val errorMessage: StateFlow<String?>
    val retryCount: StateFlow<Int>

    val token: String?

    val controller: AfkStatusHandler

    fun updateSkill(updatedSkill: MySkillDto)

    fun refresh()

    /**
     * amount arrives as raw text; any parsing is up to the implementation.
     */
    fun submit(itemId: String, command: String?, amount: String)

    fun clearError()

    fun dismiss()

    /** The project whose skills are listed (null: the account's skills); [token] is its name. */
    val projectId: String?

    fun delete()

    fun onBack()
}
