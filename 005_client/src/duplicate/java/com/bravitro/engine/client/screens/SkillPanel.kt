/*
 * Declares what a skill panel exposes: observable skill, name, saving, busy and step flows, a
 * plain error text, and calls to apply, submit, save, cancel or reset.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.skill.MySkillDto
import kotlinx.coroutines.flow.StateFlow

interface SkillPanel {
    val session: SkillRpcClient
    val nameFlow: StateFlow<String>
    val savingFlow: StateFlow<Boolean>
    val errorText: String?
    val skillFlow: StateFlow<MySkillDto?>
    val busyFlow: StateFlow<Boolean>
    val stepFlow: StateFlow<Int>
    fun applySkill(skill: MySkillDto)
    fun cancel()
    fun reset()
    fun save()
    fun submitSkill(name: String, description: String?, body: String)
}
