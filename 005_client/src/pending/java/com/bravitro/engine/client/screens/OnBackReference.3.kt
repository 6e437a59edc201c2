package com.bravitro.engine.client.screens

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to SkillPanel.onBack; the receiver must be a SkillPanel or invoke throws
 * ClassCastException.
 */
private class OnBackReference(receiver: Any?) : FunctionReferenceImpl(
    0,
    receiver,
    SkillPanel::class.java,
    "onBack",
    "onBack()V",
    0
), () -> Unit {
    override fun invoke() {
        (receiver as SkillPanel).onBack()
    }
}
