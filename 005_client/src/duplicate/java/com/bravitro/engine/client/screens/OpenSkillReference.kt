/*
 * Wraps a bound SkillPanel as a one-argument MySkillDto callback that forwards each call to its
 * open method.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.skill.MySkillDto
import kotlin.jvm.internal.FunctionReferenceImpl

private class OpenSkillReference(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    SkillPanel::class.java,
    "open",
    "open(Lcom/bravitro/engine/api/skill/MySkillDto;)V",
    0
), (MySkillDto) -> Unit {
    /**
     * Throws ClassCastException if the stored receiver is not a SkillPanel.
     */
    override fun invoke(p1: MySkillDto) {
        (receiver as SkillPanel).open(p1)
    }
}
